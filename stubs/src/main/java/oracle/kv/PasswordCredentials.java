/* Stand-in of the key-value store client, backed by an in-process store (see InMemoryStore). */
package oracle.kv;

public class PasswordCredentials {

	private final String username;
	private final char[] password;

	public PasswordCredentials(String username, char[] password) {
		this.username = username;
		this.password = password;
	}
}
