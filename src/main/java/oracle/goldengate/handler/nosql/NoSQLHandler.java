/*
 * Replicates captured change-data operations into an Oracle NoSQL store. The handler holds one
 * NoSQLDBOperationData object that stores the configuration values, the counters and the writer,
 * and it passes that object to both the operation factory and the tables manager. The property
 * setters must run before init. init builds the writer, the factory and the tables manager, and
 * each change event is then turned into Tx/Op wrappers. The factory picks an operation for each
 * change, and the tables manager applies it. In operation mode, changes are applied as they arrive
 * and the commit only tells the writer to commit; otherwise the buffered operations are replayed
 * at commit time.
 */
package oracle.goldengate.handler.nosql;

import oracle.goldengate.datasource.AbstractHandler;
import oracle.goldengate.datasource.DsConfiguration;
import oracle.goldengate.datasource.DsEvent;
import oracle.goldengate.datasource.DsOperation;
import oracle.goldengate.datasource.DsTransaction;
import oracle.goldengate.datasource.GGDataSource;
import oracle.goldengate.datasource.ObjectType;
import oracle.goldengate.datasource.TxOpMode;
import oracle.goldengate.datasource.adapt.Op;
import oracle.goldengate.datasource.adapt.Tx;
import oracle.goldengate.datasource.meta.DsMetaData;
import oracle.goldengate.datasource.meta.TableMetaData;
import oracle.goldengate.handler.nosql.operations.NoSQLAbstractDBOperation;
import oracle.goldengate.handler.nosql.operations.NoSQLDBOperationData;
import oracle.goldengate.handler.nosql.operations.NoSQLDBOperationFactory;
import oracle.goldengate.handler.nosql.operations.NoSQLTablesManager;
import oracle.goldengate.util.ConfigException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * NoSQL Handler for Oracle GoldenGate for Big Data.
 * 
 */
public class NoSQLHandler extends AbstractHandler {

	private static final Logger logger = LoggerFactory.getLogger(NoSQLHandler.class);

	/**
	 * Shared state for the whole handler, holding the configuration, the counters and the NoSQL
	 * writer; the factory and the tables manager receive this same instance.
	 */
	private NoSQLDBOperationData operationData;
	/**
	 * Created in init; it maps an operation type to a NoSQL operation, or to null when the type is
	 * unsupported.
	 */
	private NoSQLDBOperationFactory operationFactory;
	/**
	 * Created in init; it applies each operation and is told about metadata and DDL changes.
	 */
	private NoSQLTablesManager tablesManager;

	/**
	 * The handler starts in operation mode. operationData is created here, before any setter can
	 * run, because every setter writes into it and would otherwise throw a NullPointerException.
	 */
	public NoSQLHandler() {
		super(TxOpMode.op);
		this.operationData = new NoSQLDBOperationData();
	}// end ctor

	@Override
	public void init(DsConfiguration conf, DsMetaData metaData) {
		logger.info(new StringBuilder("Initializing Oracle NoSQL Handler: mode=").append(this.getMode()).append(".")
				.toString());

		super.init(conf, metaData);

		// print the summary if logging at INFO
		if (logger.isInfoEnabled()) {
			// The summary is only built when INFO is enabled, so the string work is skipped at
			// other levels. Its values come from operationData, which means the setters must
			// already have run.
			StringBuilder sb = new StringBuilder();
			sb.append("**** Begin Oracle NoSQL Handler - Configuration Summary ****");
			sb.append(System.lineSeparator());

			sb.append("  Mode of operation is set to ");
			sb.append(this.getMode());
			sb.append(".");
			sb.append(System.lineSeparator());

			sb.append("  The Oracle NoSQL store name is set to [");
			sb.append(operationData.getNosqlStore());
			sb.append("].");
			sb.append(System.lineSeparator());

			sb.append("  The Oracle NoSQL store URL is set to [");
			sb.append(operationData.getNosqlURL());
			sb.append("].");
			sb.append(System.lineSeparator());

			sb.append("The NoSQL handler authentication type is: ");
			sb.append(operationData.getAuthType());
			sb.append(System.lineSeparator());

			if (operationData.getInteractiveMode()) {
				sb.append("  The NoSQL handler is configured to run in interactive mode.");
			} else {
				sb.append("  The NoSQL handler is configured to run in batch mode based on shard keys.");
			}
			sb.append(System.lineSeparator());

			if (operationData.getHandleCompressedUpdates()) {
				sb.append("  The NoSQL handler is configured to handle compressed image updates.");
			} else {
				sb.append("  The NoSQL handler is configured to handle only full image updates.");
			}
			sb.append(System.lineSeparator());

			if (operationData.getFullyQualifiedTableName()) {
				sb.append("  The NoSQL handler is configured to map fully qualified table name.");
			} else {
				sb.append("  The NoSQL handler is configured to map short table name.");
			}
			sb.append(System.lineSeparator());

			// A null file path means no security properties file was configured.
			if (operationData.getSecurityPropertiesFile() == null) {
				sb.append(
						"  The NoSQL handler has not been configured to use an Oracle NoSQL security properties file.");
			} else {
				sb.append(
						"  The NoSQL handler has been configured to use an Oracle NoSQL security properties file [");
				sb.append(operationData.getSecurityPropertiesFile());
				sb.append("].");
			}
			sb.append(System.lineSeparator());

			sb.append(" NoSQL Handler DDL Handling: ");
			sb.append(System.lineSeparator());
			if (operationData.isCreateTableSupported()) {
				sb.append("  The handler will create tables in Oracle NoSQL if they do not exist.");
			} else {
				sb.append("  The handler will not create tables in Oracle NoSQL if they do not exist.");
			}
			sb.append(System.lineSeparator());
			if (operationData.isAddColumnSupported()) {
				sb.append(
						"   The handler will add columns to Oracle NoSQL tables for columns in the source metadata that do not exist in NoSQL.");
			} else {
				sb.append(
						"   The handler will not add columns to Oracle NoSQL tables for columns in the source metadata that do not exist in NoSQL.");
			}
			sb.append(System.lineSeparator());
			if (operationData.isDropColumnSupported()) {
				sb.append(
						"   The handler will drop columns to Oracle NoSQL tables for columns in the source metadata that do not exist in NoSQL.");
			} else {
				sb.append(
						"   The handler will not drop columns to Oracle NoSQL tables for columns in the source metadata that do not exist in NoSQL.");
			}
			sb.append(System.lineSeparator());

			// The custom class name is only printed when the default converter is not in use.
			if (operationData.isDefaultDataConverterClass()) {
				sb.append("  Using the default NoSQL Handler data type converter.");
			} else {
				sb.append("  Using the a custom data type converter class: ");
				sb.append(operationData.getDataConverterClass());
			}
			sb.append(System.lineSeparator());

			sb.append("The number of retries allowed for the Oracle NoSQL handler is: ");
			sb.append(operationData.getRetries());
			sb.append(System.lineSeparator());

			sb.append("**** End Oracle NoSQL Handler - Configuration Summary ****");
			sb.append(System.lineSeparator());

			logger.info(sb.toString());
		}

		// create the writer and the operation factory
		try {
			// The writer is created first, then the factory is initialized with the same
			// operationData. Any exception is logged and rethrown as ConfigException, so init
			// fails rather than leaving the handler without a factory.
			operationData.initNoSQLWriter();
			operationFactory = new NoSQLDBOperationFactory();
			operationFactory.init(this.operationData);
		} catch (Exception e) {
			logger.error("Failed to initialize the Oracle NoSQL handler.", e);
			throw new ConfigException("Failed to initialize the Oracle NoSQL handler.", e);
		}

		// initialize the table manager
		this.tablesManager = new NoSQLTablesManager();
		// The tables manager shares the handler's operationData and therefore uses the same writer
		// and counters.
		this.tablesManager.setOpData(this.operationData);
		GGDataSource.Status status = tablesManager.init();
		// Any status other than OK stops startup with a ConfigException; the status value itself
		// is not included in the message.
		if (status != GGDataSource.Status.OK) {
			logger.error("Initialization of the NoSQL handler failed.");
			throw new ConfigException("Failed to initialize the Oracle NoSQL handler.");
		}
	}// end init

	// MAKE SURE THAT ALL THE CONFIG PROPERTIES HAVE A SETTER METHOD
	/* Oracle NoSQL config properties */
	/**
	 * Sets whether the fully qualified table name is mapped.
	 * 
	 * @param b
	 */
	public void setFullyQualifiedTableName(boolean b) {
		operationData.setFullyQualifiedTableName(b);
	}// setFullyQualifiedTableName

	/**
	 * This setter and the ones below only store their value in operationData without checking it;
	 * init and the later components read the values from there.
	 */
	public void setNosqlStore(String store) {
		operationData.setNosqlStore(store);
	}// setNosqlStore

	public void setNosqlURL(String url) {
		operationData.setNosqlURL(url);
	}// setNosqlURL

	public void setAuthType(String at) {
		operationData.setAuthType(at);
	}

	/**
	 * handler properties cont'd: metadata changes, etc
	 */
	public void setInteractiveMode(boolean interactiveMode) {
		operationData.setInteractiveMode(interactiveMode);
	}// setInteractiveMode

	public void setHandleCompressedUpdates(boolean mode) {
		operationData.setHandleCompressedUpdates(mode);
	}// setHandleCompressedUpdates

	// security related properties
	public void setSecurityPropertiesFile(String location) {
		operationData.setSecurityPropertiesFile(location);
	}// setSecurityPropertiesFile

	public void setPublicTrustFile(String location) {
		operationData.setPublicTrustFile(location);
	}// setPublicTrustFile

	public void setKerberosKeytabFile(String location) {
		operationData.setKerberosKeytabFile(location);
	}// setKerberosKeytabFile

	public void setKerberosPrincipal(String principal) {
		operationData.setKerberosPrincipal(principal);
	}// setKerberosPrincipal

	public void setKerberosRealm(String realm) {
		operationData.setKerberosRealm(realm);
	}// setKerberosRealm

	// settings for ddl and data conversion
	public void setDdlHandling(String handling) {
		operationData.setDdlHandling(handling);
	}// setDdlHandling

	public void setRetries(int retries) {
		operationData.setRetries(retries);
	}// setRetries

	public void setDataConverterClass(String dcc) {
		operationData.setDataConverterClass(dcc);
	}// setDataConverterClass

	// needed if security is enabled
	public void setUsername(String un) {
		operationData.setUsername(un);
	}// end:setUsername

	public void setPassword(String pw) {
		operationData.setPassword(pw);
	}// end:setPassword

	/* end: Oracle NoSQL specific */
	// end: setters

	@Override
	public GGDataSource.Status transactionBegin(DsEvent e, DsTransaction tx) {
		// Adds nothing beyond logging; the base class handles the event.
		logger.debug("Invoked Oracle NoSQL Handler method \"transactionBegin\".");
		return super.transactionBegin(e, tx);
	}

	/**
	 * handle op level events.
	 */
	@Override
	public GGDataSource.Status operationAdded(DsEvent e, DsTransaction transaction, DsOperation operation) {
		logger.debug("Invoked Oracle NoSQL Handler method \"operationAdded\".");

		// Stays OK when the handler is not in operation mode, because in that case the operation
		// is only buffered and is processed in transactionCommit.
		GGDataSource.Status status = GGDataSource.Status.OK;
		// call super to update the various stats
		super.operationAdded(e, transaction, operation);
		// convert to adapt and process
		if (isOperationMode()) {
			// A new Tx wrapper is built for every operation, because processOp needs the
			// transaction context together with the Op.
			Tx tx = new Tx(transaction, this.getMetaData(), this.getConfig());
			TableMetaData tMeta = operation.getTableMetaData();
			Op op = new Op(operation, tMeta, this.getConfig());

			// A null result means the operation type is not supported; this is reported as ABEND
			// and no exception is thrown.
			NoSQLAbstractDBOperation operation_nosql = operationFactory.getDBOperation(op.getOperationType());
			if (operation_nosql == null) {
				logger.error(new StringBuilder("The operation type ")
						.append(op.getOperationType())
						.append(" on  operation: table=[")
						.append(op.getTableName())
						.append("]")
						.append(", op pos=")
						.append(op.getPosition())
						.append(", tx pos=")
						.append(this.currentTx.getTranID())
						.append(", op ts=")
						.append(op.getTimestamp())
						.append(" resulted in a null operation handler.  The operation is not supported by the Oracle NoSQL Handler.")
						.toString());
				// The operation is skipped and ABEND is returned to the caller to signal the
				// failure.
				status = GGDataSource.Status.ABEND;
			} else {

				// check table depending on the ddl handling value
				status = tablesManager.processOp(tx, op, operationFactory);

			} // end: operation != null

		} // end: operation mode

		return status;
	}// operationAdded

	/**
	 * At transaction commit, process the operations depending on the handler
	 * mode. Call the super to update the various stats.
	 */
	@Override
	public GGDataSource.Status transactionCommit(DsEvent e, DsTransaction transaction) {
		logger.debug("Invoked Oracle NoSQL Handler method \"transactionCommit\".");

		super.transactionCommit(e, transaction);

		GGDataSource.Status status = GGDataSource.Status.OK;
		// The transaction counter is incremented on every commit, even if an operation later
		// fails.
		this.operationData.incrementNumTxs();
		// Used for the replay below and for the debug log, which reports its ID, its operation
		// counts and its timestamp.
		Tx txAdapt = new Tx(transaction, this.getMetaData(), this.getConfig());

		// if we are in transaction mode, process the buffered operations
		if (!isOperationMode()) {
			// This path runs only outside operation mode. It replays the transaction's buffered
			// operations in order and stops at the first non-OK status.
			for (DsOperation op : transaction.getOperations()) {
				TableMetaData tMeta = op.getTableMetaData();
				Op opAdapt = new Op(op, tMeta, this.getConfig());
				NoSQLAbstractDBOperation operation_nosql = this.operationFactory.getDBOperation(op.getOperationType());
				if (operation_nosql == null) {
					logger.error(new StringBuilder("The operation type ")
							.append(op.getOperationType())
							.append(" on  operation: table=[")
							.append(op.getTableName())
							.append("]")
							.append(", op pos=")
							.append(op.getPosition())
							.append(", tx pos=")
							.append(this.currentTx.getTranID())
							.append(", op ts=")
							.append(op.getTimestamp())
							.append(" resulted in a null operation handler.  The operation is not supported by the Oracle NoSQL Handler.")
							.toString());
					// From this point the loop breaks on its next check. For example, with
					// [insert, unsupported, delete], the insert is applied, the unsupported type
					// sets ABEND, and the delete is never processed.
					status = GGDataSource.Status.ABEND;
				}

				// check table depending on the ddl handling
				if (status == GGDataSource.Status.OK) {
					// A failure returned by processOp also ends the loop, because the next
					// operation sees a non-OK status.
					status = tablesManager.processOp(txAdapt, opAdapt, operationFactory);
				} else {
					break;
				}
			}// end: for ops per txs
		}// end op in transction mode

		// after we process all ops. if all is good -> close this tx
		if (status == GGDataSource.Status.OK) {
			// The writer commits only when every operation succeeded. In operation mode the loop
			// is skipped, so the writer commit runs once for each transaction after operationAdded
			// has applied its operations.
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder(
						"Calling Oracle NoSQL Handler transactionCommit for transaction commit pos=")
						.append(txAdapt.getTranID())
						.toString());
			}
			// The writer's commit status becomes the result of the handler's commit.
			status = this.operationData.getNoSQLWriter().transactionCommit();
		}

		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("  Received transaction commit event, transaction count=")
					.append(this.operationData.getNumTxs())
					.append(", pos=")
					.append(txAdapt.getTranID())
					.append(" (total_ops= ")
					.append(txAdapt.getTotalOps())
					.append(", buffered=")
					.append(txAdapt.getSize())
					.append(")")
					.append(", ts=")
					.append(txAdapt.getTimestamp())
					.toString());
		}

		return status;
	}// transactionCommit

	/**
	 * Notifies the tables manager that the metadata of the event's table changed.
	 */

	@Override
	public GGDataSource.Status metaDataChanged(DsEvent e, DsMetaData meta) {
		logger.debug("Invoked Oracle NoSQL Handler method \"metaDataChanged\".");

		// The base class's status is returned unchanged, after the tables manager has been
		// notified.
		GGDataSource.Status status = super.metaDataChanged(e, meta);
		logger.debug(new StringBuilder("Received metadata event: ").append(e)
				.append("; current tables: ")
				.append(meta.getTableNames().size())
				.toString());

		// The event source is cast to TableMetaData, and the table's original name is used as the
		// key for the notification.
		TableMetaData tMeta = (TableMetaData) e.getEventSource();
		this.tablesManager.notifyMetadataChanged(tMeta.getTableName().getOriginalName());

		return status;
	}// metaDataChanged

	/**
	 * Returns the base class's status unchanged, after notifying the tables manager by object name
	 * and counting the DDL operation.
	 */
	@Override
	public GGDataSource.Status ddlOperation(DsOperation.OpType opType, ObjectType objectType, String objectName,
			String ddlText) {

		GGDataSource.Status status = super.ddlOperation(opType, objectType, objectName, ddlText);

		this.tablesManager.notifyMetadataChanged(objectName);

		this.operationData.incrementNumDDLOperations();
		return status;
	}

	@Override
	public void destroy() {
		// The writer's connection is closed first, then the tables manager is destroyed, and the
		// base class is torn down last.
		logger.debug("Invoked Oracle NoSQL Handler method \"destroy\".");

		// close the connection to Oracle NoSQL and deallocate resources
		this.operationData.getNoSQLWriter().close();
		this.tablesManager.destroy();

		super.destroy();
	}// destroy

	/**
	 * Builds a single line from the counters in operationData, for example "Status report:
	 * mode=op, transactions=3, operations=10, inserts=6, …, DDL operations=1".
	 */
	public String reportStatus() {
		logger.debug("Invoked Oracle NoSQL Handler method \"reportStatus\".");

		StringBuilder sb = new StringBuilder();
		sb.append("Status report: mode=").append(this.getMode());
		sb.append(", transactions=").append(this.operationData.getNumTxs());
		sb.append(", operations=").append(this.operationData.getNumOps());
		sb.append(", inserts=").append(this.operationData.getNumInserts());
		sb.append(", updates=").append(this.operationData.getNumUpdates());
		sb.append(", PK updates=").append(this.operationData.getNumPkUpdates());
		sb.append(", deletes=").append(this.operationData.getNumDeletes());
		sb.append(", truncates=").append(this.operationData.getNumTruncates());
		sb.append(", DDL operations=").append(this.operationData.getNumDDLOperations());

		return sb.toString();
	}// reportStatus

}// end: class
