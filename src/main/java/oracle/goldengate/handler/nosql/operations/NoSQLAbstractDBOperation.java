/*
 * Base for handlers that apply one operation to a store table and report a Status. The shared
 * NoSQLDBOperationData must be attached through setOperationData before processOp runs.
 */
package oracle.goldengate.handler.nosql.operations;

import oracle.goldengate.datasource.GGDataSource.Status;
import oracle.goldengate.datasource.adapt.Op;
import oracle.goldengate.datasource.adapt.Tx;
import oracle.goldengate.datasource.meta.TableMetaData;
import oracle.kv.table.Table;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract class for operations
 */
public abstract class NoSQLAbstractDBOperation {

    private static final Logger logger = LoggerFactory.getLogger(NoSQLAbstractDBOperation.class);

    /**
     * Stays null until setOperationData is called, so a subclass reaching it earlier gets null.
     */
    protected NoSQLDBOperationData operationData;

    public NoSQLAbstractDBOperation() {
    }

    public void setOperationData(NoSQLDBOperationData od) {
        operationData = od;
    }

    /**
     * Each subclass bumps its own counter in the shared operation data.
     */
    public abstract void incrementOpCount();

    public abstract Status processOp(final Tx currentTx,
                                     final Op currentOp,
                                     final TableMetaData tmd,
                                     final Table table,
                                     final NoSQLToGGTableMap tableMap);

}
