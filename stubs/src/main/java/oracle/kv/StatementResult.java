/* Stand-in of the key-value store client, backed by an in-process store (see InMemoryStore). */
package oracle.kv;

public class StatementResult {

	private final String errorMessage;

	/** @param errorMessage null for a statement that was applied */
	public StatementResult(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public boolean isSuccessful() {
		return errorMessage == null;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
