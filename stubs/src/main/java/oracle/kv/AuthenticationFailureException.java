/* Stand-in of the key-value store client, backed by an in-process store (see InMemoryStore). */
package oracle.kv;

public class AuthenticationFailureException extends RuntimeException {
}
