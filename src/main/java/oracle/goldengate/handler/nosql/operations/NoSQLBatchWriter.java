/*
 * Queues puts and deletes in memory and writes nothing until transactionCommit. Each write method
 * builds a TableOperation and files it under its shard key and then its primary key. On commit
 * each shard group goes to the store in a single execute call, with FaultException retries, and
 * the whole queue is cleared afterwards.
 */
package oracle.goldengate.handler.nosql.operations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.goldengate.datasource.GGDataSource.Status;
import oracle.kv.FaultException;
import oracle.kv.table.PrimaryKey;
import oracle.kv.table.ReturnRow;
import oracle.kv.table.Row;
import oracle.kv.table.TableAPI;
import oracle.kv.table.TableOperation;
import oracle.kv.table.TableOperationFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NoSQLBatchWriter extends NoSQLWriter {

	private static final Logger logger = LoggerFactory
			.getLogger(NoSQLBatchWriter.class);

	/**
	 * Outer key is the caller's shard key and inner key is the primary key text. A later operation
	 * on the same key in the same group replaces the earlier one, so an insert followed by a
	 * delete of one row leaves only the delete.
	 */
	private Map<String, Map<String, TableOperation>> shardMap = new HashMap<String, Map<String, TableOperation>>();

	public NoSQLBatchWriter() {
		super();
	}

	/** {@inheritDoc} */
	@Override
	public Status put(Row row, String shardKey) {

		TableAPI tableapi = kvStore.getTableAPI();
		TableOperationFactory factory = tableapi.getTableOperationFactory();
		// The trailing true asks the batch to abort if this put fails; delete passes false
		// instead.
		TableOperation to = factory.createPut(row, ReturnRow.Choice.NONE, true);

		Map<String, TableOperation> rowMap = shardMap.get(shardKey);

		if (rowMap == null) {
			rowMap = new HashMap<String, TableOperation>();
			shardMap.put(shardKey, rowMap);
		}
		rowMap.put(to.getPrimaryKey().toString(), to);
		return Status.OK;
	}

	/** {@inheritDoc} */
	@Override
	public Status putIfAbsent(Row row, String shardKey) {

		TableAPI tableapi = kvStore.getTableAPI();
		TableOperationFactory factory = tableapi.getTableOperationFactory();
		TableOperation to = factory.createPutIfAbsent(row, ReturnRow.Choice.NONE, true);

		Map<String, TableOperation> rowMap = shardMap.get(shardKey);

		if (rowMap == null) {
			rowMap = new HashMap<String, TableOperation>();
			shardMap.put(shardKey, rowMap);
		}
		rowMap.put(to.getPrimaryKey().toString(), to);
		return Status.OK;
	}

	/** {@inheritDoc} */
	@Override
	public Status putIfPresent(Row row, String shardKey) {

		TableAPI tableapi = kvStore.getTableAPI();
		TableOperationFactory factory = tableapi.getTableOperationFactory();
		TableOperation to = factory.createPutIfPresent(row, ReturnRow.Choice.NONE, true);

		Map<String, TableOperation> rowMap = shardMap.get(shardKey);

		if (rowMap == null) {
			rowMap = new HashMap<String, TableOperation>();
			shardMap.put(shardKey, rowMap);
		}
		rowMap.put(to.getPrimaryKey().toString(), to);
		return Status.OK;
	}

	/** {@inheritDoc} */
	@Override
	public Status delete(PrimaryKey pk, String shardKey) {

		TableAPI tableapi = kvStore.getTableAPI();
		TableOperationFactory factory = tableapi.getTableOperationFactory();
		TableOperation to = factory.createDelete(pk, ReturnRow.Choice.NONE, false);

		Map<String, TableOperation> rowMap = shardMap.get(shardKey);

		if (rowMap == null) {
			rowMap = new HashMap<String, TableOperation>();
			shardMap.put(shardKey, rowMap);
		}
		rowMap.put(to.getPrimaryKey().toString(), to);
		return Status.OK;
	}

	/** {@inheritDoc} */
	@Override
	public Status transactionCommit() {

		Status status = Status.OK;
		// An empty queue skips the store entirely.
		if (shardMap.isEmpty())
			return Status.OK;

		// A single execute call needs operations sharing one shard key, hence one call per group.
		// The first failing group stops the loop, and HashMap order decides which groups had
		// already been written.
		for (Map.Entry<String, Map<String, TableOperation>> mMap : shardMap
				.entrySet()) {

			Map<String, TableOperation> shardList = mMap.getValue();
			List<TableOperation> newList = new ArrayList<TableOperation>();
			newList.addAll(shardList.values());

			status = execute(newList);
			newList.clear();
			if (status != Status.OK)
				break;
		}
		// Runs even after a failure, so failed and unsent operations are dropped rather than
		// carried into the next commit.
		shardMap.clear();
		return status;
	}

	private Status execute(List<TableOperation> opList) {

		Status status = Status.OK;
		TableAPI tableapi = kvStore.getTableAPI();

		boolean retry = false;
		int retrycnt = 0;
		do {
			retry = false;
			try {
				tableapi.execute(opList, null);
			} catch (FaultException fe) {
				// With numRetry at 3 this allows up to 4 attempts, 500 ms apart.
				if (retrycnt < numRetry) {
					logger.warn("Oracle NoSQL execute call failed. Going to retry.", fe);
					retrycnt++;
					retry = true;
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						// Restores the interrupt flag but still retries.
						Thread.currentThread().interrupt();
					}
				} else {
					logger.error("Oracle NoSQL execute call failed. Retries exhaused.", fe);
					status = Status.ABEND;
				}
			} catch (Exception e) {
				logger.error("Oracle NoSQL execute call failed.", e);
				status = Status.ABEND;
			}
		} while (retry);
		return status;
	}

}
