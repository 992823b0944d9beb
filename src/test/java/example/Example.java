/*
 * Runs two task types as a caller would. Type 25 runs a Callable into an AsyncResultImpl, and type
 * 5 fills a ResultSink with the app set id and its scope.
 */
package example;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.dispatch.MultiTaskRunnable;
import appset.AppSetIdStore;
import appsetapi.AppSetIdInfo;
import tasks.AsyncResultImpl;
import tasks.DefaultExecutors;
import tasks.ResultSink;

/** Runs two tasks as a caller would and prints what came back. */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() {
        AsyncResultImpl sum = new AsyncResultImpl();
        // The listener is registered before the task runs, so it hears the value 42 (19 + 23) when
        // type 25 sets the result.
        sum.addSuccessListener(DefaultExecutors.IMMEDIATE, value -> System.out.println("listener heard: " + value));
        Callable<Integer> adder = () -> 19 + 23;
        new MultiTaskRunnable(sum, 25, adder).run();
        System.out.println("task 25 result: " + sum.getResult());

        ResultSink sink = new ResultSink();
        new MultiTaskRunnable(new AppSetIdStore(RuntimeEnvironment.getApplication()), 5, sink).run();
        AppSetIdInfo info = (AppSetIdInfo) sink.result.getResult();
        System.out.println("task 5 app set id: " + info.id + " (scope " + info.scope + ")");
    }
}
