package api;

/** Identifies one API client in an {@link ApiManager}. */
public final class ApiKey {
}
