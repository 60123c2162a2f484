package oracle.goldengate.handler.nosql.operations;

import oracle.goldengate.datasource.DsOperation;

/**
 * Holds one operation of each kind, all sharing the handler's operation data, and picks the one
 * for an operation type.
 */
public class NoSQLDBOperationFactory {

	private NoSQLInsertDBOperation insertDBOperation;
	private NoSQLUpdateDBOperation updateDBOperation;
	private NoSQLDeleteDBOperation deleteDBOperation;
	private NoSQLPKUpdateDBOperation pkUpdateDBOperation;

	public NoSQLDBOperationFactory() {
	}

	public void init(NoSQLDBOperationData operationData) {
		insertDBOperation = new NoSQLInsertDBOperation();
		insertDBOperation.setOperationData(operationData);
		updateDBOperation = new NoSQLUpdateDBOperation();
		updateDBOperation.setOperationData(operationData);
		deleteDBOperation = new NoSQLDeleteDBOperation();
		deleteDBOperation.setOperationData(operationData);
		pkUpdateDBOperation = new NoSQLPKUpdateDBOperation();
		pkUpdateDBOperation.setOperationData(operationData);
		pkUpdateDBOperation.setDeleteDBOperation(deleteDBOperation);
		pkUpdateDBOperation.setInsertDBOperation(insertDBOperation);
	}

	/**
	 * The operation for an insert, any update or a delete; null for any other type, which the
	 * handler reports as not supported.
	 */
	public NoSQLAbstractDBOperation getDBOperation(DsOperation.OpType opType) {
		if (opType.isInsert()) {
			return insertDBOperation;
		} else if (opType.isUpdate()) {
			return updateDBOperation;
		} else if (opType.isDelete()) {
			return deleteDBOperation;
		}
		return null;
	}

	public NoSQLPKUpdateDBOperation getPkupdateOperation() {
		return pkUpdateDBOperation;
	}
}
