/* Stand-in of the key-value store client, backed by an in-process store (see InMemoryStore). */
package oracle.kv;

import oracle.kv.table.TableAPI;

/** A handle on a store. */
public interface KVStore {

	TableAPI getTableAPI();

	/** Runs a table statement: CREATE TABLE, or ALTER TABLE with ADD or DROP clauses. */
	StatementResult executeSync(String statement);

	void close();
}
