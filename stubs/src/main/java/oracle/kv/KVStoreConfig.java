/* Stand-in of the key-value store client, backed by an in-process store (see InMemoryStore). */
package oracle.kv;

import java.util.Properties;

public class KVStoreConfig {

	private final String storeName;
	private final String[] helperHosts;
	private Properties securityProperties;

	public KVStoreConfig(String storeName, String... helperHosts) {
		this.storeName = storeName;
		this.helperHosts = helperHosts;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setSecurityProperties(Properties securityProperties) {
		this.securityProperties = securityProperties;
	}
}
