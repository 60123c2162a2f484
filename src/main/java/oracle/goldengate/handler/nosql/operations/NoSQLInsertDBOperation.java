package oracle.goldengate.handler.nosql.operations;

import oracle.goldengate.datasource.DsColumn;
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

/**
 * InsertDBOperation processes each incoming insert operation.
 * It takes the column values from the incoming records and performs a write
 * operation into the Oracle NoSQL Database through the configured NoSQLWriter.
 */
public class NoSQLInsertDBOperation extends NoSQLAbstractDBOperation {

    /* Logging */
    private static final Logger logger = LoggerFactory.getLogger(
            NoSQLInsertDBOperation.class);


    /**
     * Increment the number of insert operations processed by this handler
     */
    @Override
    public void incrementOpCount() {
        operationData.incrementNumInserts();
    }

    /**
     * Execute the write operation
     *
     * @param currentTx - The tx in context.
     * @param op - The op in context.
     * @param tMeta - The TableMetaData for the table to which the op is to be applied
     * @param table - The Oracle NoSQL Table to which the op is applied
     * @param tableMap - The NoSQLToGGTableMap instance keeps the mapping of the Op being processed
     *
     * @return The status of write processing which can be OK or ABEND
     */
    @Override
    public Status processOp(Tx currentTx, Op op, TableMetaData tMeta, Table table,
                             NoSQLToGGTableMap tableMap) {

        // A failed prefetch below ends the op with its status, before anything is written.
        Status status = Status.OK;
        boolean isInteractiveMode = operationData.getInteractiveMode();
        NoSQLDataConverter dataConverter = operationData.getDataConverter();
        Row nosqlRow = null;

        /*
         * If a missing column is detected, we will try to get the particular record from Oracle NoSQL  prior to perform an upsert
         * to fill in the gaps with the current values state in Oracle NoSQL
         */
        if (op.hasMissingColumns() && operationData.getHandleCompressedUpdates()) {
            try {
                PrimaryKey  pk = table.createPrimaryKey();
                String tableName = tableMap.getTableName();
                for (NoSQLToGGColumnMap columnObject : tableMap.getColumnMap()) {

                    int ggIndex = columnObject.getGgPos();
                    String colName = columnObject.getGgColName();

                    DsColumn col = op.getColumn(ggIndex);
                    // The prefetch key comes from the after image, which is the key the row will
                    // be written under.
                    col = col.getAfter();

                    FieldDef fd = columnObject.getFieldDef();
                    int pkPos = columnObject.getPkPos();
                    // Non-key columns are not needed to build the lookup key.
                    if (pkPos == -1)
                        continue;
                    if (col == null) {
                        logger.error("The primary key column [" + colName +
                                     "] is null or missing at position [" + op.getPosition() +
                                     "] on the table [" + tableName + "].");
                        status = Status.ABEND;
                        break;
                    }
                    else if (col.isValueNull()) {
                        logger.error("The value for the primary key column [" + colName +
                                            "] is null or missing at position [" +
                                            op.getPosition() + "] on the table [" +
                                            tableName + "].");

                        status = Status.ABEND;
                        break;
                    }

                    status = dataConverter.setFieldValue(col, pk, fd, pkPos);
                    if (status != Status.OK) {
                        logger.error("Failed to fetch field value on the column [ "+
                                     colName + "] for table [ " + tableName + "].");
                        break;
                    }
                }

                if (status == Status.OK) {
                    TableAPI tableapi =
                        this.operationData.getNoSQLWriter().kvStore.getTableAPI();
                    // A null read option uses the store's default consistency and timeout.
                    nosqlRow = tableapi.get(pk, null);
                }
            } catch (Exception e) {
                logger.error("Failed to fetch the row from NoSQL table.", e);
                status = Status.ABEND;
            }
        }
        if (status != Status.OK) {
            return status;
        }

        try {
            Row row = table.createRow();
            String tableName = tableMap.getTableName();

            StringBuilder sb = new StringBuilder();
            sb.append(tableName);

            for (NoSQLToGGColumnMap columnObject : tableMap.getColumnMap()) {

                int ggIndex = columnObject.getGgPos();
                int pos = columnObject.getNoSQLPos();
                String colName = columnObject.getGgColName();
                DsColumn current_col = op.getColumn(ggIndex);
                // The after image is preferred. The before image is the fallback when the column
                // has no after value.
                DsColumn col = current_col.getAfter();


                if (col == null) {
                    col = current_col.getBefore();

                    // The column is absent from both images. A key column aborts the op. A non-key
                    // column keeps its stored value when one was fetched, or is left unset.
                    if (col == null) {
                        if (columnObject.isPrimaryKey()) {
                            logger.error("The primary key column [" + colName +
                                         "] is null or missing at position [" +
                                         op.getPosition() + "] on the table [" +
                                         tableName + "].");
                            status = Status.ABEND;
                            break;
                        }
                        if (operationData.getHandleCompressedUpdates() && nosqlRow != null)
                            row.put(pos, nosqlRow.get(pos));
                        continue;
                    }
                }
                // A null non-key value is not set on the row. Null values never contribute to the
                // shard key.
                if (col.isValueNull()) {
                    if (columnObject.isPrimaryKey()) {
                        logger.error("The value for the primary key column [" +
                                            colName + "] is null or missing at position [" +
                                            op.getPosition() + "] on the table [" +
                                            tableName + "].");

                        status = Status.ABEND;
                        break;
                    }
                }
                else {
                    FieldDef fd = columnObject.getFieldDef();
                    // Only non-null values reach this branch, so a shard key column with a null
                    // value is left out of the shard key string.
                    if (!isInteractiveMode) {
                        if (columnObject.isShardKey()) {
                            sb.append("|");
                            sb.append(col.getValue());
                        }
                    }

                    // The value goes to the NoSQL field position, which can differ from the source
                    // column index.
                    status = dataConverter.setFieldValue(col, row, fd, pos);
                    if (status != Status.OK) {
                        logger.error("Insert operation failed on the column [ "+
                                     colName + "] for table [ " + tableName + "].");
                        break;
                    }
                }
            }

            // The row is written only if every mapped column converted without error.
            if (status == Status.OK) {
                String shardKey = sb.toString();
                status = operationData.getNoSQLWriter().put(row, shardKey);
            }
        } catch (Exception e) {
            logger.error("Failed to process insert operation. " , e);
            status = Status.ABEND;
        }

        return status;
    }
}
