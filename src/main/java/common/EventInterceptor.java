package common;

/** Handed in by the app: sees the events that the recorder logs. */
public interface EventInterceptor {
}
