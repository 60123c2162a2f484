/* Stand-in of the host engine's adapter API: a plain holder that lets the handler run here. */
package oracle.goldengate.datasource.meta;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** The metadata of the source tables, by original table name. */
public class DsMetaData {

	private final Map<String, TableMetaData> tables = new LinkedHashMap<String, TableMetaData>();

	public void setTableMetaData(TableMetaData tMeta) {
		tables.put(tMeta.getTableName().getOriginalName(), tMeta);
	}

	public TableMetaData getTableMetaData(String originalName) {
		return tables.get(originalName);
	}

	public Set<String> getTableNames() {
		return tables.keySet();
	}
}
