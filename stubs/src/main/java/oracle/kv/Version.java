/* Stand-in of the key-value store client, backed by an in-process store (see InMemoryStore). */
package oracle.kv;

/** The version of a row the store wrote. */
public class Version {
}
