/* Stand-in of the host engine's adapter API: a plain holder that lets the handler run here. */
package oracle.goldengate.datasource.adapt;

import oracle.goldengate.datasource.DsColumn;
import oracle.goldengate.datasource.DsConfiguration;
import oracle.goldengate.datasource.DsOperation;
import oracle.goldengate.datasource.meta.TableMetaData;
import oracle.goldengate.datasource.meta.TableName;

/** An operation seen through its table's metadata. */
public class Op {

	private final DsOperation operation;
	private final TableMetaData tableMeta;

	public Op(DsOperation operation, TableMetaData tableMeta, DsConfiguration config) {
		this.operation = operation;
		this.tableMeta = tableMeta;
	}

	public DsOperation.OpType getOperationType() {
		return operation.getOperationType();
	}

	public DsOperation.OpType getOpType() {
		return operation.getOperationType();
	}

	public TableName getTableName() {
		return operation.getTableName();
	}

	public TableMetaData getTableMeta() {
		return tableMeta;
	}

	public long getPosition() {
		return operation.getPosition();
	}

	public long getTimestamp() {
		return operation.getTimestamp();
	}

	/** The column at metadata index i; one the operation lacks has neither image. */
	public DsColumn getColumn(int i) {
		return operation.getColumns().get(i);
	}

	/** True when a column of the table has neither image, as in a compressed update. */
	public boolean hasMissingColumns() {
		for (DsColumn col : operation.getColumns()) {
			if (col.getBefore() == null && col.getAfter() == null) {
				return true;
			}
		}
		return false;
	}
}
