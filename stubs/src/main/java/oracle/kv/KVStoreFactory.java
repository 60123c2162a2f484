/* Stand-in of the key-value store client, backed by an in-process store (see InMemoryStore). */
package oracle.kv;

import java.util.HashMap;
import java.util.Map;

import oracle.kv.table.InMemoryStore;
import oracle.kv.table.Table;

/**
 * Hands out handles on in-process stores: every handle on the same store name, in one JVM, sees the
 * same tables. Helper hosts, security properties and credentials are taken as given; the store
 * keeps no accounts.
 */
public final class KVStoreFactory {

	private static final Map<String, Map<String, Table>> STORES = new HashMap<String, Map<String, Table>>();

	private KVStoreFactory() {
	}

	public static KVStore getStore(KVStoreConfig config) {
		synchronized (STORES) {
			Map<String, Table> tables = STORES.get(config.getStoreName());
			if (tables == null) {
				tables = new HashMap<String, Table>();
				STORES.put(config.getStoreName(), tables);
			}
			return new InMemoryStore(tables);
		}
	}

	public static KVStore getStore(KVStoreConfig config, PasswordCredentials credentials, Object reauthenticateHandler) {
		return getStore(config);
	}
}
