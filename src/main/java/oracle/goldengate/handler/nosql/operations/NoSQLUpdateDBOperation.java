/*
 * Writes an update as a put of the whole row. When the operation has missing columns and
 * compressed updates are handled, it first builds the primary key from the after image and reads
 * the stored row. It then builds a new row from after values, or before values when there is no
 * after image, and copies missing non-key columns from the stored row. The row is passed to the
 * writer with a shard-key string. Any failure returns ABEND before anything is written.
 */
package oracle.goldengate.handler.nosql.operations;

import oracle.goldengate.datasource.DsColumn;
import oracle.goldengate.datasource.GGDataSource;
import oracle.goldengate.datasource.GGDataSource.Status;
import oracle.goldengate.datasource.adapt.Op;
import oracle.goldengate.datasource.adapt.Tx;
import oracle.goldengate.datasource.meta.TableMetaData;
import oracle.kv.table.FieldDef;
import oracle.kv.table.PrimaryKey;
import oracle.kv.table.Row;
import oracle.kv.table.Table;
import oracle.kv.table.TableAPI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NoSQLUpdateDBOperation extends NoSQLAbstractDBOperation {

	private static final Logger logger = LoggerFactory
			.getLogger(NoSQLUpdateDBOperation.class);

	@Override
	public void incrementOpCount() {
		this.operationData.incrementNumUpdates();
	}

	@Override
	public GGDataSource.Status processOp(Tx currentTx, Op op,
			TableMetaData tMeta, Table table, NoSQLToGGTableMap tableMap) {
		GGDataSource.Status status = Status.OK;
		boolean isInteractiveMode = this.operationData.getInteractiveMode();
		NoSQLDataConverter dataConverter = this.operationData
				.getDataConverter();
		Row nosqlRow = null;
		//Fetch the row from the NoSQL DB to patch the updates, if present
		if (op.hasMissingColumns() && this.operationData.getHandleCompressedUpdates()) {
			try {
				// Only key fields are set, each at its pkPos, and only from the after image.
				PrimaryKey pk = table.createPrimaryKey();
				String tableName = tableMap.getTableName();
				for(NoSQLToGGColumnMap columnObject : tableMap.getColumnMap()){
					int ggIndex = columnObject.getGgPos();
					String colName = columnObject.getGgColName();
					DsColumn col = op.getColumn(ggIndex);
					col = col.getAfter();
					FieldDef fd = columnObject.getFieldDef();
					int pkPos = columnObject.getPkPos();
					if (pkPos == -1)
						continue;
					if (col == null) {
						logger.error(new StringBuilder().append("The primary key column [").append(colName).append("] is null or missing at position [")
								.append(op.getPosition()).append("] on the table [").append(tableName).append("].").toString());
						status = Status.ABEND;
						break;
					} else if (col.isValueNull()) {
						logger.error(new StringBuilder().append("The value for the primary key column [").append(colName).append("] is null or missing at position [")
								.append(op.getPosition()).append("] on the table [").append(tableName).append("].").toString());
						status = Status.ABEND;
						break;
					} else {
						status = dataConverter.setFieldValue(col, pk, fd, pkPos);
					}
					if (status != Status.OK) {
						logger.error(new StringBuilder().append("Failed to fetch field value on the column [ ").append(colName).append("] for table [ ")
								.append(tableName).append("].").toString());
						break;
					}
				}
				if (status == Status.OK) {
					TableAPI tableapi = this.operationData.getNoSQLWriter().kvStore.getTableAPI();
					// When no stored row exists, nosqlRow stays null and missing columns are left
					// unset in the new row.
					nosqlRow = tableapi.get(pk, null);
				}
			} catch (Exception e) {
				logger.error("Failed to fetch the row from NoSQL table.", e);
				status = Status.ABEND;
			}
		}
		// A failed read or key build stops the update before any row is built or written.
		if (status != Status.OK) {
			return status;
		}
		
		try {

			Row row = table.createRow();
			String tableName = tableMap.getTableName();
			StringBuilder sb = new StringBuilder();
			sb.append(tableName);
			for(NoSQLToGGColumnMap columnObject : tableMap.getColumnMap()){
				int ggIndex = columnObject.getGgPos();
				int pos = columnObject.getNoSQLPos();
				String colName = columnObject.getGgColName();
				DsColumn current_col = op.getColumn(ggIndex);
				// Example: a column that has only a before image is written with its before value.
				DsColumn col = current_col.getAfter();
				if (col == null) {
					col = current_col.getBefore();
				}

				// A missing non-key column is copied from the stored row when compressed updates are
				// handled and a stored row was read, and left unset otherwise. A null non-key column
				// is left unset. A missing or null key column is an ABEND.
				if (col == null) {
					if (!columnObject.isPrimaryKey()) {
						if (this.operationData.getHandleCompressedUpdates() && nosqlRow != null) {
							row.put(pos, nosqlRow.get(pos));
						}
						continue;
					}
					logger.error(new StringBuilder().append("The primary key column [").append(colName).append("] is null or missing at position [")
							.append(op.getPosition()).append("] on the table [").append(tableName).append("].").toString());
					status = Status.ABEND;
					break;
				} else if (col.isValueNull()) {
					if (!columnObject.isPrimaryKey()) {
						continue;
					}
					logger.error(new StringBuilder().append("The value for the primary key column [").append(colName).append("] is null or missing at position [")
							.append(op.getPosition()).append("] on the table [").append(tableName).append("].").toString());
					status = Status.ABEND;
					break;
				} else {
					FieldDef fd = columnObject.getFieldDef();
					// Outside interactive mode the string becomes the table name followed by
					// "|value" for each shard-key column in map order, for example "HR_EMP|10".
					if (!isInteractiveMode) {
						if (columnObject.isShardKey()) {
							sb.append("|");
							sb.append(col.getValue());
						}
					}
					status = dataConverter.setFieldValue(col, row, fd, pos);
				}

				if (status != Status.OK) {
					logger.error(new StringBuilder().append("Update operation failed on the column [ ").append(colName).append("] for table [ ")
							.append(tableName).append("].").toString());
					break;
				}
			}

			if (status == Status.OK) {
				String shardKey = sb.toString();
				// Reached only when every mapped column was set without error.
				status = this.operationData.getNoSQLWriter().put(row, shardKey);
			}

		} catch (Exception e) {
			// Any exception while building or writing the row is reported as ABEND.
			logger.error("Failed to process update operation.", e);
			status = Status.ABEND;
		}

		return status;
	}

}
