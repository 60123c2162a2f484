/* Stand-in of the key-value store client, backed by an in-process store (see InMemoryStore). */
package oracle.kv;

/** A store fault that may pass when the call is tried again. */
public class FaultException extends RuntimeException {

	public FaultException(String message) {
		super(message);
	}
}
