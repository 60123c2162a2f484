/* Stand-in of the key-value store client, backed by an in-process store (see InMemoryStore). */
package oracle.kv.table;

public class FieldDef {

	public enum Type { ARRAY, BINARY, BOOLEAN, DOUBLE, ENUM, FIXED_BINARY, FLOAT, INTEGER, LONG, MAP, RECORD, STRING }

	private final Type type;

	FieldDef(Type type) {
		this.type = type;
	}

	public Type getType() {
		return type;
	}
}
