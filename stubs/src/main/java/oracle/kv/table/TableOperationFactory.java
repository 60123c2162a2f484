/* Stand-in of the key-value store client, backed by an in-process store (see InMemoryStore). */
package oracle.kv.table;

/**
 * Each prevReturn is ignored here; the library uses it to choose returned previous-row data.
 */
public class TableOperationFactory {

	public TableOperation createPut(Row row, ReturnRow.Choice prevReturn, boolean abortIfUnsuccessful) {
		return new TableOperation(TableOperation.Kind.PUT, row, abortIfUnsuccessful);
	}

	public TableOperation createPutIfAbsent(Row row, ReturnRow.Choice prevReturn, boolean abortIfUnsuccessful) {
		return new TableOperation(TableOperation.Kind.PUT_IF_ABSENT, row, abortIfUnsuccessful);
	}

	public TableOperation createPutIfPresent(Row row, ReturnRow.Choice prevReturn, boolean abortIfUnsuccessful) {
		return new TableOperation(TableOperation.Kind.PUT_IF_PRESENT, row, abortIfUnsuccessful);
	}

	public TableOperation createDelete(PrimaryKey key, ReturnRow.Choice prevReturn, boolean abortIfUnsuccessful) {
		return new TableOperation(TableOperation.Kind.DELETE, key, abortIfUnsuccessful);
	}
}
