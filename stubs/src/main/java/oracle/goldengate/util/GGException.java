/* Stand-in of the host engine's adapter API: a plain holder that lets the handler run here. */
package oracle.goldengate.util;

public class GGException extends RuntimeException {

	public GGException(String message) {
		super(message);
	}
}
