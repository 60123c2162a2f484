/* Stand-in of the key-value store client, backed by an in-process store (see InMemoryStore). */
package oracle.kv.table;

import java.util.List;

/** A row of the primary key fields alone: its positions are the key's. */
public class PrimaryKey extends Row {

	PrimaryKey(Table table) {
		super(table);
	}

	@Override
	List<String> names() {
		return table.getPrimaryKey();
	}
}
