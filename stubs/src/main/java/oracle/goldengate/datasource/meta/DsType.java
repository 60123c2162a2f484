/* Stand-in of the host engine's adapter API: a plain holder that lets the handler run here. */
package oracle.goldengate.datasource.meta;

public class DsType {

	public enum GGType {
		GG_ASCII_F, GG_ASCII_V, GG_DOUBLE_F, GG_DOUBLE_V, GG_DOUBLE, GG_IEEE_DOUBLE, GG_DEC_U, GG_DEC_LSS,
		GG_DEC_LSE, GG_DEC_TSS, GG_DEC_TSE, GG_DEC_PACKED, GG_16BIT_S, GG_16BIT_U, GG_32BIT_S, GG_32BIT_U,
		GG_64BIT_S, GG_64BIT_U, GG_REAL, GG_IEEE_REAL, GG_DATETIME
	}

	public enum GGSubType {
		GG_SUBTYPE_DEFAULT, GG_SUBTYPE_FLOAT, GG_SUBTYPE_FIXED_PREC, GG_SUBTYPE_BINARY
	}

	private final GGType type;
	private final GGSubType subType;
	private final int scale;

	public DsType(GGType type, GGSubType subType, int scale) {
		this.type = type;
		this.subType = subType;
		this.scale = scale;
	}

	public GGType getGGDataType() {
		return type;
	}

	public GGSubType getGGDataSubType() {
		return subType;
	}

	public int getScale() {
		return scale;
	}
}
