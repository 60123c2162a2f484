/* Stand-in of the host engine's adapter API: a plain holder that lets the handler run here. */
package oracle.goldengate.datasource.meta;

import java.util.ArrayList;
import java.util.List;

public class TableMetaData {

	private final TableName tableName;
	private final List<ColumnMetaData> columns;

	/** @param columns in index order */
	public TableMetaData(TableName tableName, List<ColumnMetaData> columns) {
		this.tableName = tableName;
		this.columns = columns;
	}

	public TableName getTableName() {
		return tableName;
	}

	public List<ColumnMetaData> getColumnMetaData() {
		return columns;
	}

	public List<ColumnMetaData> getKeyColumns() {
		List<ColumnMetaData> keys = new ArrayList<ColumnMetaData>();
		for (ColumnMetaData col : columns) {
			if (col.isKeyCol()) {
				keys.add(col);
			}
		}
		return keys;
	}
}
