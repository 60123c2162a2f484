/* Stand-in of the key-value store client, backed by an in-process store (see InMemoryStore). */
package oracle.kv.table;

public class ReturnRow {

	public enum Choice { NONE }
}
