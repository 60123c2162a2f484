/* Stand-in of the host engine's adapter API: a plain holder that lets the handler run here. */
package oracle.goldengate.datasource.meta;

/** A source table name, SCHEMA.TABLE. */
public class TableName {

	private final String originalName;

	public TableName(String originalName) {
		this.originalName = originalName;
	}

	public String getOriginalName() {
		return originalName;
	}

	public String getOriginalSchemaName() {
		int dot = originalName.lastIndexOf('.');
		return dot < 0 ? "" : originalName.substring(0, dot);
	}

	public String getOriginalShortName() {
		return originalName.substring(originalName.lastIndexOf('.') + 1);
	}

	@Override
	public String toString() {
		return originalName;
	}
}
