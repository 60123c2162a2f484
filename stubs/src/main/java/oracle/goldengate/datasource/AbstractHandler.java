/* Stand-in of the host engine's adapter API: a plain holder that lets the handler run here. */
package oracle.goldengate.datasource;

import oracle.goldengate.datasource.adapt.Tx;
import oracle.goldengate.datasource.meta.DsMetaData;

public abstract class AbstractHandler implements DataSourceListener {

	private TxOpMode mode;
	private DsConfiguration config;
	private DsMetaData metaData;
	/** The transaction last begun. */
	protected Tx currentTx;

	public AbstractHandler(TxOpMode mode) {
		this.mode = mode;
	}

	/** The "mode" property: op or tx. */
	public void setMode(String mode) {
		this.mode = TxOpMode.valueOf(mode);
	}

	public TxOpMode getMode() {
		return mode;
	}

	public boolean isOperationMode() {
		return mode == TxOpMode.op;
	}

	public void init(DsConfiguration conf, DsMetaData metaData) {
		this.config = conf;
		this.metaData = metaData;
	}

	public DsConfiguration getConfig() {
		return config;
	}

	public DsMetaData getMetaData() {
		return metaData;
	}

	public GGDataSource.Status transactionBegin(DsEvent e, DsTransaction tx) {
		currentTx = new Tx(tx, metaData, config);
		return GGDataSource.Status.OK;
	}

	public GGDataSource.Status operationAdded(DsEvent e, DsTransaction tx, DsOperation op) {
		return GGDataSource.Status.OK;
	}

	public GGDataSource.Status transactionCommit(DsEvent e, DsTransaction tx) {
		return GGDataSource.Status.OK;
	}

	public GGDataSource.Status metaDataChanged(DsEvent e, DsMetaData meta) {
		return GGDataSource.Status.OK;
	}

	public GGDataSource.Status ddlOperation(DsOperation.OpType opType, ObjectType objectType, String objectName,
			String ddlText) {
		return GGDataSource.Status.OK;
	}

	public void destroy() {
	}
}
