/*
 * Applies a primary-key change as a delete keyed by the before image, then an insert built from
 * the after image, by handing the same inputs to two injected operation objects.
 */
package oracle.goldengate.handler.nosql.operations;

import oracle.goldengate.datasource.GGDataSource.Status;
import oracle.goldengate.datasource.adapt.Op;
import oracle.goldengate.datasource.adapt.Tx;
import oracle.goldengate.datasource.meta.TableMetaData;
import oracle.kv.table.Table;

/**
 * PKUpdateDBOperation processes each incoming pkupdate operation.
 * It deletes the record and then inserts the new record into
 * the Oracle NoSQL Database.
 */
public class NoSQLPKUpdateDBOperation extends NoSQLAbstractDBOperation {

    /**
     * Both operations must be set through the setters before processOp is called, since it uses
     * them directly.
     */
    private NoSQLDeleteDBOperation deleteDBOperation;
    private NoSQLInsertDBOperation insertDBOperation;

    public void setDeleteDBOperation(NoSQLDeleteDBOperation dbo) {
        deleteDBOperation = dbo;
    }

    public void setInsertDBOperation(NoSQLInsertDBOperation dbo) {
        insertDBOperation = dbo;
    }

    @Override
    public void incrementOpCount() {
        operationData.incrementNumPkUpdates();
    }

    @Override
    public Status processOp(Tx currentTx, Op op, TableMetaData tMeta,
                             Table table, NoSQLToGGTableMap tableMap) {
        // The insert runs only when the delete returns OK; otherwise the delete's status is
        // returned and nothing new is written.
        Status status = deleteDBOperation.processOp(currentTx, op, tMeta, table, tableMap);

        if (status == Status.OK) {
            status = insertDBOperation.processOp(currentTx, op, tMeta, table, tableMap);
        }

        return status;
    }
}
