/* Stand-in of the host engine's adapter API: a plain holder that lets the handler run here. */
package oracle.goldengate.handler.authentication;

public final class AuthenticationState {

	private static volatile boolean authenticated;

	private AuthenticationState() {
	}

	public static void setIsAuthenticated() {
		authenticated = true;
	}
}
