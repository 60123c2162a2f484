/* Stand-in of the host engine's adapter API: a plain holder that lets the handler run here. */
package oracle.goldengate.datasource;

import java.util.Arrays;
import java.util.List;

import oracle.goldengate.datasource.meta.TableMetaData;
import oracle.goldengate.datasource.meta.TableName;

public class DsOperation {

	public enum OpType {
		INSERT, UPDATE, PKUPDATE, DELETE, TRUNCATE, DDL;

		public boolean isInsert() {
			return this == INSERT;
		}

		/** A primary-key update is an update too. */
		public boolean isUpdate() {
			return this == UPDATE || this == PKUPDATE;
		}

		public boolean isPkUpdate() {
			return this == PKUPDATE;
		}

		public boolean isDelete() {
			return this == DELETE;
		}

		public boolean isTruncate() {
			return this == TRUNCATE;
		}
	}

	private final TableMetaData tableMetaData;
	private final OpType opType;
	private final long position;
	private final long timestamp = System.currentTimeMillis();
	private final List<DsColumn> columns;

	/**
	 * @param columns by metadata index; a null entry is a column the operation lacks
	 */
	public DsOperation(TableMetaData tableMetaData, OpType opType, long position, DsColumn... columns) {
		this.tableMetaData = tableMetaData;
		this.opType = opType;
		this.position = position;
		this.columns = Arrays.asList(Arrays.copyOf(columns, tableMetaData.getColumnMetaData().size()));
		for (int i = 0; i < this.columns.size(); i++) {
			if (this.columns.get(i) == null) {
				this.columns.set(i, new DsColumn(null, null));
			}
		}
	}

	public OpType getOperationType() {
		return opType;
	}

	public TableName getTableName() {
		return tableMetaData.getTableName();
	}

	public TableMetaData getTableMetaData() {
		return tableMetaData;
	}

	public long getPosition() {
		return position;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public List<DsColumn> getColumns() {
		return columns;
	}
}
