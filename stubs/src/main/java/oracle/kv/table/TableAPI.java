/* Stand-in of the key-value store client, backed by an in-process store (see InMemoryStore). */
package oracle.kv.table;

import java.util.List;

import oracle.kv.Version;

public interface TableAPI {

	/** The table, or null when there is none of that name (matched ignoring case). */
	Table getTable(String name);

	/** Inserts or replaces the row. */
	Version put(Row row, ReturnRow prevRow, Object writeOptions);

	/** Inserts the row; null when a row with its key exists. */
	Version putIfAbsent(Row row, ReturnRow prevRow, Object writeOptions);

	/** Replaces the row; null when no row has its key. */
	Version putIfPresent(Row row, ReturnRow prevRow, Object writeOptions);

	/** False when no row had the key. */
	boolean delete(PrimaryKey key, ReturnRow prevRow, Object writeOptions);

	/** The row, or null when absent. */
	Row get(PrimaryKey key, Object readOptions);

	TableOperationFactory getTableOperationFactory();

	/**
	 * Applies the operations as one unit: when one made with abortIfUnsuccessful would not succeed,
	 * nothing is applied and an exception is thrown.
	 */
	void execute(List<TableOperation> operations, Object writeOptions) throws Exception;
}
