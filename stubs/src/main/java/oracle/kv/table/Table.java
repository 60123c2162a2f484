/* Stand-in of the key-value store client, backed by an in-process store (see InMemoryStore). */
package oracle.kv.table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A table's definition and its rows, keyed by the primary key's text. */
public class Table {

	private final String name;
	LinkedHashMap<String, FieldDef> fields;
	private final List<String> primaryKey;
	private final List<String> shardKey;
	final Map<String, Row> rows = new HashMap<String, Row>();

	Table(String name, LinkedHashMap<String, FieldDef> fields, List<String> primaryKey, List<String> shardKey) {
		this.name = name;
		this.fields = fields;
		this.primaryKey = primaryKey;
		this.shardKey = shardKey;
	}

	public String getName() {
		return name;
	}

	/** The field names in declaration order. */
	public List<String> getFields() {
		return new ArrayList<String>(fields.keySet());
	}

	public FieldDef getField(String fieldName) {
		return fields.get(fieldName);
	}

	public List<String> getPrimaryKey() {
		return primaryKey;
	}

	public List<String> getShardKey() {
		return shardKey;
	}

	public Row createRow() {
		return new Row(this);
	}

	public PrimaryKey createPrimaryKey() {
		return new PrimaryKey(this);
	}
}
