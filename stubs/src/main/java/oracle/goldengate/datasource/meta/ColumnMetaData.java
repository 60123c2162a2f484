/* Stand-in of the host engine's adapter API: a plain holder that lets the handler run here. */
package oracle.goldengate.datasource.meta;

public class ColumnMetaData {

	private final String originalColumnName;
	private final int index;
	private final DsType dataType;
	private final boolean keyCol;

	public ColumnMetaData(String originalColumnName, int index, DsType dataType, boolean keyCol) {
		this.originalColumnName = originalColumnName;
		this.index = index;
		this.dataType = dataType;
		this.keyCol = keyCol;
	}

	public String getOriginalColumnName() {
		return originalColumnName;
	}

	public int getIndex() {
		return index;
	}

	public DsType getDataType() {
		return dataType;
	}

	public boolean isKeyCol() {
		return keyCol;
	}

	/** The column itself, by name. */
	public ColumnMetaData getColumn() {
		return this;
	}
}
