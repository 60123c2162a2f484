package oracle.goldengate.handler.nosql.operations;

import oracle.goldengate.datasource.DsColumn;
import oracle.goldengate.datasource.GGDataSource.Status;
import oracle.goldengate.datasource.adapt.Op;
import oracle.goldengate.datasource.adapt.Tx;
import oracle.goldengate.datasource.meta.TableMetaData;
import oracle.kv.table.FieldDef;
import oracle.kv.table.PrimaryKey;
import oracle.kv.table.Table;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DeleteDBOperation processes each incoming delete operation.
 * It takes the primary key columns from the incoming records and performs a delete
 * in the Oracle NoSQL Database through the configured NoSQLWriter.
 */
public class NoSQLDeleteDBOperation extends NoSQLAbstractDBOperation {

    /* Logging */
    private static final Logger logger = LoggerFactory.getLogger(
            NoSQLDeleteDBOperation.class);

    /**
     * Increment the number of delete operations processed by this handler
     */
    @Override
    public void incrementOpCount() {
        operationData.incrementNumDeletes();
    }

    /**
     * Execute the delete operation
     *
     * @param currentTx - The tx in context.
     * @param op - The op in context.
     * @param tMeta - The TableMetaData for the table to which the op is to be applied
     * @param table - The Oracle NoSQL Table to which the op is applied
     * @param tableMap - The NoSQLToGGTableMap instance keeps the mapping of the Op being processed
     *
     * @return The status of delete processing which can be OK or ABEND
     */
    @Override
    public Status processOp(Tx currentTx, Op op, TableMetaData tMeta, Table table,
                             NoSQLToGGTableMap tableMap) {

        // The delete is keyed only by the before image, so each key field must carry the value the
        // row was stored under.
        Status status = Status.OK;
        boolean isInteractiveMode = operationData.getInteractiveMode();
        NoSQLDataConverter dataConverter = operationData.getDataConverter();

        try {
            PrimaryKey  pk = table.createPrimaryKey();
            String tableName = tableMap.getTableName();
            StringBuilder sb = new StringBuilder();
            sb.append(tableName);

            // Only columns with a primary key position go into pk. The shard key string is the
            // table name plus "|value" for each shard key column, in column map order. For
            // example, table "users" with shard value "42" gives "users|42".
            for (NoSQLToGGColumnMap columnObject : tableMap.getColumnMap()) {

                int ggIndex = columnObject.getGgPos();
                String colName = columnObject.getGgColName();
                DsColumn col = op.getColumn(ggIndex);
                // The before image is used because it holds the key of the row as it currently
                // exists in the store.
                col = col.getBefore();

                FieldDef fd = columnObject.getFieldDef();
                int pkPos = columnObject.getPkPos();

                if (pkPos == -1)
                    continue;

                // A missing before image or a null key value aborts the op. The break leaves
                // status ABEND, so no delete is sent.
                if (col == null){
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
                // The shard key string is built only outside interactive mode. Interactive writers
                // ignore it.
                if (!isInteractiveMode) {
                    if (columnObject.isShardKey()) {
                        sb.append("|");
                        sb.append(col.getValue());
                    }
				}

                // pkPos addresses the field inside the primary key, not the row position.
                status = dataConverter.setFieldValue(col, pk, fd, pkPos);
                if (status != Status.OK) {
                    logger.error("Delete operation failed on the column [ "+
                                 colName + "] for table [ " + tableName + "].");
                    break;
                }

            }
            // The delete is issued only when every key field was set.
            if (status == Status.OK) {
                String shardKey = sb.toString();
                status = operationData.getNoSQLWriter().delete(pk, shardKey);
            }
        } catch (Exception e) {
            logger.error("Failed to process delete operation." , e);
            status = Status.ABEND;
        }

        return status;
    }
}
