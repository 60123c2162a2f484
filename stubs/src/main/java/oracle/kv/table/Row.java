/* Stand-in of the key-value store client, backed by an in-process store (see InMemoryStore). */
package oracle.kv.table;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The values of a table's fields, addressed by field position. */
public class Row {

	final Table table;
	final Map<String, FieldValue> values = new HashMap<String, FieldValue>();

	Row(Table table) {
		this.table = table;
	}

	/** The field names, by position. */
	List<String> names() {
		return table.getFields();
	}

	/**
	 * Sets the field at pos to a String, Integer, Long, Double, Float, Boolean or byte[] that fits
	 * its type, or to a FieldValue read from another row; null leaves the field unset.
	 */
	public void put(int pos, Object value) {
		String name = names().get(pos);
		if (value instanceof FieldValue) {
			value = ((FieldValue) value).value;
		}
		if (value == null) {
			values.remove(name);
			return;
		}
		FieldDef.Type type = table.getField(name).getType();
		if (type == FieldDef.Type.BINARY ? !(value instanceof byte[])
				: !type.name().equalsIgnoreCase(value.getClass().getSimpleName())) {
			throw new IllegalArgumentException("The value [" + value + "] does not fit the " + type + " field [" + name + "].");
		}
		values.put(name, new FieldValue(value));
	}

	/** The value at pos, or null when the field is unset. */
	public FieldValue get(int pos) {
		return values.get(names().get(pos));
	}

	/** The row's primary key, holding the key fields that are set. */
	PrimaryKey key() {
		PrimaryKey pk = table.createPrimaryKey();
		for (String name : pk.names()) {
			if (values.containsKey(name)) {
				pk.values.put(name, values.get(name));
			}
		}
		return pk;
	}

	/** The set fields with their values, in field order. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("{");
		for (String name : names()) {
			if (values.containsKey(name)) {
				sb.append(sb.length() > 1 ? ", " : "").append(name).append('=').append(values.get(name));
			}
		}
		return sb.append('}').toString();
	}
}
