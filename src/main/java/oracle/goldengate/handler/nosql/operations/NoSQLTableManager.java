/*
 * Routes each replicated operation for one source table to its target NoSQL table, and prepares
 * that table the first time it is used. processOperation calls initialize while the manager is
 * uninitialized. initialize builds the target name and calls reconcileNosqlTable, which fetches
 * the table, records where the key columns are, optionally adds or drops columns, fetches the
 * table again and builds the column map. The table, the key map, the key-equality flag and the
 * column map are then read by every later call until uninitialize, after which the next operation
 * runs initialization again. Updates that change key values go to the key-update operation; other
 * operations go to the factory's operation for their type.
 */
package oracle.goldengate.handler.nosql.operations;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.goldengate.datasource.DsColumn;
import oracle.goldengate.datasource.GGDataSource;
import oracle.goldengate.datasource.GGDataSource.Status;
import oracle.goldengate.datasource.adapt.Op;
import oracle.goldengate.datasource.adapt.Tx;
import oracle.goldengate.datasource.meta.ColumnMetaData;
import oracle.goldengate.datasource.meta.TableMetaData;
import oracle.goldengate.util.GGException;
import oracle.kv.table.Table;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NoSQLTableManager {
	private static final Logger logger = LoggerFactory
			.getLogger(NoSQLTableManager.class);

	/**
	 * Operation data shared with the other table managers; it supplies the writer, the feature
	 * switches and the counters.
	 */
	private NoSQLDBOperationData opData;
	private boolean initialized = false;
	/**
	 * Handle to the target table; it is replaced when the table is fetched again after columns are
	 * added or dropped.
	 */
	private Table table;
	/**
	 * True when the source key column names match the target primary key names exactly;
	 * isPrimaryKeyUpdate uses it to choose how a key change is detected.
	 */
	private boolean primaryKeysColsAreSame = false;
	/**
	 * Maps each target primary key column name, spelled as the target spells it, to the index of
	 * its source column, so key values can be read from each operation.
	 */
	private Map<String, Integer> primaryKeyMap = new HashMap<String, Integer>();
	private NoSQLToGGTableMap tableMap;

	public NoSQLTableManager() {
	}

	public void setOpData(NoSQLDBOperationData params) {
		this.opData = params;
	}

	private boolean isInitialized() {
		return this.initialized;
	}

	/**
	 * The next processOperation call then initializes again, which fetches the table again and
	 * rebuilds the column map.
	 */
	public void uninitialize() {
		this.initialized = false;
	}

	public Status processOperation(Tx currentTx, Op op,
			NoSQLDBOperationFactory operationFactory) {
		GGDataSource.Status status = Status.OK;
		TableMetaData tMeta = op.getTableMeta();
		if (!isInitialized()) {
			status = initialize(op, tMeta);
		}

		// The operation is looked up before the status check, but it is used only when
		// initialization succeeded.
		NoSQLAbstractDBOperation operation = operationFactory
				.getDBOperation(op.getOperationType());

		if (status == Status.OK) {
			// For example, an update whose key goes from id=5 to id=6 is sent to the key-update
			// operation instead of the plain update operation.
			if (isPrimaryKeyUpdate(op)) {
				status = operationFactory.getPkupdateOperation().processOp(currentTx, op, tMeta,
						this.table, this.tableMap);
				// Counters are incremented whatever status the operation returned.
				opData.incrementNumPkUpdates();
			} else {
				status = operation.processOp(currentTx, op, tMeta, this.table,
						this.tableMap);
				if (op.getOpType().isInsert()) {
					opData.incrementNumInserts();
				} else if (op.getOpType().isDelete()) {
					opData.incrementNumDeletes();
				} else if (op.getOpType().isUpdate()) {
					opData.incrementNumUpdates();
				} else if (op.getOpType().isTruncate()) {
					opData.incrementNumTruncates();
				} else {
					// An operation of any other type has already been passed to processOp; only
					// the count is skipped.
					logger.warn(new StringBuilder()
							.append("Operation not supported [")
							.append(op.getOperationType().toString())
							.append("]").toString());
				}

			}
		}
		return status;

	}

	private GGDataSource.Status initialize(Op op, TableMetaData tMeta) {

		logger.info(new StringBuilder()
				.append("Initializing the NoSQL table interaction manager for [")
				.append(op.getTableName().getOriginalName()).append("].")
				.toString());

		// Example: for schema HR and table EMP the name is "EMP", or "HR_EMP" when fully qualified
		// names are configured.
		String tableName = null;
		if (!opData.getFullyQualifiedTableName()) {
			tableName = op.getTableName().getOriginalShortName();
		} else {
			tableName = new StringBuilder().append(op.getTableName()
					.getOriginalSchemaName()).append("_").append(op
					.getTableName().getOriginalShortName()).toString();
		}

		GGDataSource.Status status = reconcileNosqlTable(tableName, tMeta);

		if (status == Status.OK) {
			this.initialized = true;
		} else {

			logger.error(new StringBuilder()
					.append("Initialization of the NoSQL interaction table failed for [")
					.append(op.getTableName().getOriginalName()).append("].")
					.toString());
			// The flag stays false, so the next operation for this table tries to initialize
			// again.
			uninitialize();
		}
		return status;
	}


	/**
	 * Returns ABEND at once when the table cannot be fetched or a key column has no source column.
	 * If adding or dropping columns fails, the column map is still built from the current table
	 * and ABEND is returned.
	 */
	private GGDataSource.Status reconcileNosqlTable(String tableName,
			TableMetaData ggTmeta) {

		GGDataSource.Status status = Status.OK;
		boolean isCreateTableSupported = this.opData.isCreateTableSupported();
		Set<String> pkSet = new HashSet<String>();
		Set<String> skSet = new HashSet<String>();

		/*
		 * Fetch the corresponding table from the NoSQL DB.
		 */
		this.primaryKeysColsAreSame = false;
		this.table = opData.getNoSQLWriter().getTable(ggTmeta, tableName,
				isCreateTableSupported);
		if (this.table == null) {
			logger.error(new StringBuilder().append("Failed to fetch the table [").append(tableName).append("].").toString());
			return Status.ABEND;
		}
		// The flag is set before the key loop, so it still holds if the loop returns ABEND partway
		// through.
		this.primaryKeysColsAreSame = determineifPrimaryKeyColsAreSame(this.table, ggTmeta);
		for (String nosqlPrimaryCol : this.table.getPrimaryKey()) {
			// Stored in lower case because the field loop below compares lower-cased field names
			// against this set.
			pkSet.add(nosqlPrimaryCol.toLowerCase());
			ColumnMetaData ggCmeta = findCorrespondingGGColumn(
					nosqlPrimaryCol, ggTmeta);
			// A key column with no source column cannot be written, so initialization ends with
			// ABEND.
			if (ggCmeta == null) {
				logger.error(new StringBuilder().append("The primary key column [").append(nosqlPrimaryCol).append("] of the table [").append(tableName).append("] has no source column.").toString());
				return Status.ABEND;
			}
			this.primaryKeyMap.put(nosqlPrimaryCol, ggCmeta.getIndex());
		}

		/*
		 * Perform reconciliation for the table.
		 */
		if (status == Status.OK) {
			Status status_add = Status.OK, status_drop = Status.OK;
			if (this.opData.isAddColumnSupported()) {
				status_add = opData.getNoSQLWriter().alterTable(ggTmeta,
						tableName, "add");
			}

			if (this.opData.isDropColumnSupported()) {
				status_drop = opData.getNoSQLWriter().alterTable(ggTmeta,
						tableName, "drop");
			}

			if (status_add != Status.OK || status_drop != Status.OK) {
				logger.error(new StringBuilder().append("Reconciliation for the table [").append(tableName).append("] failed.").toString());
				status = Status.ABEND;
			}
		}

		/*
		 * Fetch the NoSQL table again
		 */
		if (status == Status.OK
				&& (this.opData.isAddColumnSupported() || this.opData
						.isDropColumnSupported())) {
			// Fetched again so that the field list below includes added columns and leaves out
			// dropped ones.
			this.table = opData.getNoSQLWriter()
					.getTable(ggTmeta, tableName, isCreateTableSupported);
		}

		this.tableMap = new NoSQLToGGTableMap();
		this.tableMap.setTableName(tableName);

		for (String nosqlShardKeyCol : this.table.getShardKey()) {
			skSet.add(nosqlShardKeyCol.toLowerCase());
		}

		// nosqlPos counts every target field, matched or not, so it stays the field's index in the
		// target row. pkPos counts only matched key fields, in field order, and -1 marks a non-key
		// field. Example: fields (id, note, name) with key id and no source column for note give
		// id at 0 with pkPos 0, and name at 2 with pkPos -1.
		int nosqlPos = 0;
		int pkPos = 0;
		int nonPKPos= -1;
		for (String nosqlCol : this.table.getFields()) {
			String targetCol = nosqlCol.toLowerCase();
			ColumnMetaData ggCmeta = findCorrespondingGGColumn(targetCol,
					ggTmeta);
			// Target fields with no source column are left out of the map and are never written.
			if (ggCmeta != null) {
				NoSQLToGGColumnMap element = new NoSQLToGGColumnMap();
				element.setGgColName(ggCmeta.getOriginalColumnName());
				element.setNoSQLColName(targetCol);
				element.setGgPos(ggCmeta.getIndex());
				element.setNoSQLPos(nosqlPos);
				element.setFieldDef(table.getField(nosqlCol));
				boolean isPrimaryKey = pkSet.contains(targetCol);
				boolean isShardKey = skSet.contains(targetCol);
				element.setPrimaryKey(isPrimaryKey);
				element.setShardKey(isShardKey);
				if (isPrimaryKey) {
					element.setPkPos(pkPos);
					pkPos++;
				} else {
					element.setPkPos(nonPKPos);
				}
				this.tableMap.addColumnMapElement(element);
			}
			nosqlPos++;
		}
		
		if (status == Status.OK) {
			logger.info(new StringBuilder().append("Reconciliation for the table [ ").append(tableName).append("] is successful.").toString());
		}
		return status;
	}

	/**
	 * When the key sets differ, each mapped key column's before and after values are compared, and
	 * the first difference makes the update a key update. When the key sets match, the trail's
	 * key-update flag is used. Any operation that is not an update returns false.
	 */
	private boolean isPrimaryKeyUpdate(Op op) {
		boolean primaryKeyUpdate = false;
		if (op.getOpType().isUpdate()) {
			if (!this.primaryKeysColsAreSame) {
				for (String primaryKeyCol : this.primaryKeyMap.keySet()) {
					//If the PK columns in GG set are different, then check the values are different.
					//Or else the PKUpdate flag has appropriate value based on trail.
					DsColumn ggCol = op.getColumn(this.primaryKeyMap.get(primaryKeyCol));
					if (ggCol.getBefore() == null || ggCol.getAfter() == null) {
						String err = new StringBuilder().append("The primary key column [").append(primaryKeyCol)
								.append("] in table [").append(op.getTableName().getOriginalName())
								.append("] is missing a before or after value.").toString();
						logger.error(err);
						// A key column without both images stops processing with an exception
						// instead of returning a status.
						throw new GGException(err);
					}
					if (!(ggCol.getBeforeValue().equals(ggCol.getAfterValue()))) {
						primaryKeyUpdate = true;
						break;
					}
				}
			}
			else {
				primaryKeyUpdate = op.getOpType().isPkUpdate();
			}
		}
		return primaryKeyUpdate;

	}

	/**
	 * Names are compared case-sensitively and the counts must be equal. Example: source key (ID)
	 * against target key (id) gives false, because the set lookup is case-sensitive.
	 */
	private boolean determineifPrimaryKeyColsAreSame(Table table,
			TableMetaData ggTmeta) {
		boolean areSame = true;
		List<ColumnMetaData> listSource = ggTmeta.getKeyColumns();
		Set<String> targetSet = new HashSet<String>();
		for (String targetCol : table.getPrimaryKey()) {
			targetSet.add(targetCol);
		}

		if (listSource.size() != targetSet.size()) {
			return false;
		}

		for (ColumnMetaData keycolSource : listSource) {
			if (!targetSet.contains(keycolSource.getColumn()
					.getOriginalColumnName())) {
				areSame = false;
				break;
			}
		}

		return areSame;
	}

	/**
	 * Linear, case-insensitive scan; the first match wins, and null is returned when no source
	 * column matches.
	 */
	private ColumnMetaData findCorrespondingGGColumn(
			String nosqlCol, TableMetaData ggTmeta) {
		ColumnMetaData ggCmeta = null;
		for (ColumnMetaData tmpggCmeta : ggTmeta.getColumnMetaData()) {
			if (tmpggCmeta.getOriginalColumnName().equalsIgnoreCase(nosqlCol)) {
				ggCmeta = tmpggCmeta;
				break;
			}
		}
		return ggCmeta;
	}

}
