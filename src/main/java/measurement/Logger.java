/*
 * Gives one LogChannel per log level. info and notice both write at INFO priority, so their lines
 * look the same in the system log.
 */
package measurement;

import android.util.Log;

/** The measurement log, one channel a level. */
public final class Logger {
    public final LogChannel info = new LogChannel(Log.INFO);
    public final LogChannel debug = new LogChannel(Log.DEBUG);
    public final LogChannel verbose = new LogChannel(Log.VERBOSE);
    public final LogChannel notice = new LogChannel(Log.INFO);
    public final LogChannel warning = new LogChannel(Log.WARN);
    public final LogChannel error = new LogChannel(Log.ERROR);
}
