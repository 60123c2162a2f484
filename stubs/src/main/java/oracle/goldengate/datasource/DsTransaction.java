/* Stand-in of the host engine's adapter API: a plain holder that lets the handler run here. */
package oracle.goldengate.datasource;

import java.util.ArrayList;
import java.util.List;

public class DsTransaction {

	private final String tranID;
	private final long timestamp = System.currentTimeMillis();
	private final List<DsOperation> operations = new ArrayList<DsOperation>();

	public DsTransaction(String tranID) {
		this.tranID = tranID;
	}

	public String getTranID() {
		return tranID;
	}

	public long getTimestamp() {
		return timestamp;
	}

	/** The operations added so far, in order. */
	public List<DsOperation> getOperations() {
		return operations;
	}
}
