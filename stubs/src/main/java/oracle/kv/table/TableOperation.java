/* Stand-in of the key-value store client, backed by an in-process store (see InMemoryStore). */
package oracle.kv.table;

/** One write or delete of a batch. */
public class TableOperation {

	enum Kind { PUT, PUT_IF_ABSENT, PUT_IF_PRESENT, DELETE }

	final Kind kind;
	final Row row;
	final boolean abortIfUnsuccessful;

	TableOperation(Kind kind, Row row, boolean abortIfUnsuccessful) {
		this.kind = kind;
		this.row = row;
		this.abortIfUnsuccessful = abortIfUnsuccessful;
	}

	public PrimaryKey getPrimaryKey() {
		return row.key();
	}
}
