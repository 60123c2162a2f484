/* Stand-in of the host engine's adapter API: a plain holder that lets the handler run here. */
package oracle.goldengate.datasource.adapt;

import oracle.goldengate.datasource.DsConfiguration;
import oracle.goldengate.datasource.DsTransaction;
import oracle.goldengate.datasource.meta.DsMetaData;

public class Tx {

	private final DsTransaction transaction;

	public Tx(DsTransaction transaction, DsMetaData metaData, DsConfiguration config) {
		this.transaction = transaction;
	}

	public String getTranID() {
		return transaction.getTranID();
	}

	public int getTotalOps() {
		return transaction.getOperations().size();
	}

	public int getSize() {
		return transaction.getOperations().size();
	}

	public long getTimestamp() {
		return transaction.getTimestamp();
	}
}
