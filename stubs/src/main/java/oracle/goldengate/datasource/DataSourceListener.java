/* Stand-in of the host engine's adapter API: a plain holder that lets the handler run here. */
package oracle.goldengate.datasource;

import oracle.goldengate.datasource.meta.DsMetaData;

/** The calls the host makes on a handler. */
public interface DataSourceListener {

	void init(DsConfiguration conf, DsMetaData metaData);

	GGDataSource.Status transactionBegin(DsEvent e, DsTransaction tx);

	GGDataSource.Status operationAdded(DsEvent e, DsTransaction tx, DsOperation op);

	GGDataSource.Status transactionCommit(DsEvent e, DsTransaction tx);

	GGDataSource.Status metaDataChanged(DsEvent e, DsMetaData meta);

	GGDataSource.Status ddlOperation(DsOperation.OpType opType, ObjectType objectType, String objectName,
			String ddlText);

	String reportStatus();

	void destroy();
}
