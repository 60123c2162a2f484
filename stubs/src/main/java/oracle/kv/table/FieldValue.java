/* Stand-in of the key-value store client, backed by an in-process store (see InMemoryStore). */
package oracle.kv.table;

import java.util.Arrays;

/** The value of a field. */
public class FieldValue {

	final Object value;

	FieldValue(Object value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value instanceof byte[] ? Arrays.toString((byte[]) value) : String.valueOf(value);
	}
}
