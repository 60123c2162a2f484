package oracle.goldengate.handler.nosql.operations;

import oracle.goldengate.datasource.GGDataSource.Status;
import oracle.kv.FaultException;
import oracle.kv.Version;
import oracle.kv.table.PrimaryKey;
import oracle.kv.table.Row;
import oracle.kv.table.TableAPI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The writer performs a write operation into Oracle NoSQL in Interactive mode.
 */
public class NoSQLInteractiveWriter extends NoSQLWriter {

    /* Logging */
    private static final Logger logger = LoggerFactory.getLogger(
            NoSQLInteractiveWriter.class);

    /**
     * Put the row into the Oracle NoSQL Database.
     * The row can either be inserted as a new row or
     * replace the previous version of an existing row.
     *
     * @param row - The Oracle NoSQL Row that is being written in Oracle NoSQL
     * @param shardKey - The shard key string; not used in interactive mode.
     *
     * @return The status of put processing which can be OK or ABEND
     */
    @Override
    public Status put(Row row, String shardKey) {
        // A FaultException is retried up to numRetry extra times with a 500 ms pause between
        // tries. For example, numRetry 3 allows 4 attempts and about 1.5 s of sleep. Any other
        // exception is not retried and ends with ABEND.
        Status status = Status.OK;
        int retrycnt = 0;
        boolean retry;
        do {
            retry = false;
            try {
                TableAPI tableapi = kvStore.getTableAPI();

                // Null durability and timeout use the store defaults. A null version is only
                // logged and leaves the status OK.
                Version currentVersion = tableapi.put(row, null, null);
                if (currentVersion == null) {
                    logger.warn("Put to Oracle NoSQL failed. Returned version null.");
                }
            } catch (FaultException fe) {
                if (retrycnt < numRetry) {
                    logger.warn("Put to Oracle NoSQL failed. Going to retry.", fe);
                    retrycnt++;
                    retry = true;
                    try {
                        // An interrupt cuts the pause short and stays set for the caller; the
                        // retry still happens.
                        Thread.sleep(500);
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }
                }
                else {
                    logger.error("Put to Oracle NoSQL failed. Retries exhaused.", fe);
                    status = Status.ABEND;
                }
            } catch (Exception e) {
                logger.error("Put to Oracle NoSQL failed.", e);
                status = Status.ABEND;
            }
        } while (retry);

        return status;
    }

    /**
     * Put the row into the Oracle NoSQL Database only if the row does not
     * exist.
     *
     * @param row - The Oracle NoSQL Row that is being written in Oracle NoSQL
     * @param shardKey - The shard key string; not used in interactive mode.
     *
     * @return The status of put processing which can be OK or ABEND
     */
    @Override
    public Status putIfAbsent(Row row, String shardKey) {
        // Retry rules are the same as put: FaultException only, numRetry extra attempts, 500 ms
        // apart.
        Status status = Status.OK;
        int retrycnt = 0;
        boolean retry;
        do {
            retry = false;
            try {
                TableAPI tableapi = kvStore.getTableAPI();

                // A null version means a row with this key already exists. That row is left
                // unchanged and the status stays OK.
                Version currentVersion = tableapi.putIfAbsent(row, null, null);
                if (currentVersion == null) {
                    logger.warn("Put if absent to Oracle NoSQL failed. Returned version null.");
                }
            } catch (FaultException fe) {
                if (retrycnt < numRetry) {
                    logger.warn("Put if absent to Oracle NoSQL failed. Going to retry.", fe);
                    retrycnt++;
                    retry = true;
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }
                }
                else {
                    logger.error("Put if absent to Oracle NoSQL failed. Retries exhaused.", fe);
                    status = Status.ABEND;
                }
            } catch (Exception e) {
                logger.error("Put if absent to Oracle NoSQL failed.", e);
                status = Status.ABEND;
            }
        } while (retry);

        return status;
    }

    /**
     * Put the row into the Oracle NoSQL Database only if the row does exist.
     *
     * @param row - The Oracle NoSQL Row that is being written in Oracle NoSQL
     * @param shardKey - The shard key string; not used in interactive mode.
     *
     * @return The status of put processing which can be OK or ABEND
     */
    @Override
    public Status putIfPresent(Row row, String shardKey) {
        // Retry rules are the same as put: FaultException only, numRetry extra attempts, 500 ms
        // apart.
        Status status = Status.OK;
        int retrycnt = 0;
        boolean retry;
        do {
            retry = false;
            try {
                TableAPI tableapi = kvStore.getTableAPI();

                // A null version means no row with this key exists. Nothing is written and the
                // status stays OK.
                Version currentVersion = tableapi.putIfPresent(row, null, null);
                if (currentVersion == null) {
                    logger.warn("Put if present Oracle NoSQL failed. Returned version null.");
                }
            } catch (FaultException fe) {
                if (retrycnt < numRetry) {
                    logger.warn("Put if present to Oracle NoSQL failed. Going to retry.", fe);
                    retrycnt++;
                    retry = true;
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }
                }
                else {
                    logger.error("Put if present to Oracle NoSQL failed. Retries exhaused.", fe);
                    status = Status.ABEND;
                }
            } catch (Exception e) {
                logger.error("Put if present to Oracle NoSQL failed.", e);
                status = Status.ABEND;
            }
        } while (retry);

        return status;
    }

    /**
     * Delete the row from the Oracle NoSQL Database.
     *
     * @param pk - The Oracle NoSQL PrimaryKey for the row
     *                that has to be deleted in Oracle NoSQL
     * @param shardKey - The shard key string; not used in interactive mode.
     *
     * @return The status of delete processing which can be OK or ABEND
     */
    @Override
    public Status delete(PrimaryKey  pk, String shardKey) {
        // Retry rules are the same as put: FaultException only, numRetry extra attempts, 500 ms
        // apart.
        Status status = Status.OK;
        int retrycnt = 0;
        boolean retry;
        do {
            retry = false;
            try {
                TableAPI tableapi = kvStore.getTableAPI();
                // False means no row had this key. That is logged as a warning and not treated as
                // a failure.
                boolean isDeleted = tableapi.delete(pk, null, null);
                if (!isDeleted) {
                    logger.warn("The Oracle NoSQL delete operation failed.");
                }
            } catch (FaultException fe) {
                if (retrycnt < numRetry) {
                    logger.warn("Delete to Oracle NoSQL failed. Going to retry.", fe);
                    retrycnt++;
                    retry = true;
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }
                }
                else {
                    logger.error("Delete to Oracle NoSQL failed. Retries exhaused.", fe);
                    status = Status.ABEND;
                }
            } catch (Exception e) {
                logger.error("Delete from Oracle NoSQL failed.", e);
                status = Status.ABEND;
            }
        } while (retry);

        return status;
    }

    /**
     * Nothing is buffered in interactive mode, so there is nothing to commit.
     *
     * @return Always OK
     */
    @Override
    public Status transactionCommit() {
        return Status.OK;
    }
}
