package futureimpl;

/** A future of this library, whose state may be read directly. */
public class TrustedBaseFuture<V> extends BaseFuture<V> {
}
