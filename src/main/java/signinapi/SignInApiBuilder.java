package signinapi;

/** Builds sign-in clients; the coordinator keeps a default one. */
public final class SignInApiBuilder {
}
