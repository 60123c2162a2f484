/* Stand-in of the host engine's adapter API: a plain holder that lets the handler run here. */
package oracle.goldengate.datasource;

/**
 * A column of an operation, holding its before and after images, or one image, holding a value
 * (null for a NULL value). The trail carries text only, so no image has a binary value.
 */
public class DsColumn {

	private final DsColumn before;
	private final DsColumn after;
	private final String value;

	/** A column; an image the operation lacks is null. */
	public DsColumn(DsColumn before, DsColumn after) {
		this.before = before;
		this.after = after;
		this.value = null;
	}

	/** An image. */
	public DsColumn(String value) {
		this.before = null;
		this.after = null;
		this.value = value;
	}

	public DsColumn getBefore() {
		return before;
	}

	public DsColumn getAfter() {
		return after;
	}

	public String getBeforeValue() {
		return before.getValue();
	}

	public String getAfterValue() {
		return after.getValue();
	}

	public String getValue() {
		return value;
	}

	public boolean isValueNull() {
		return value == null;
	}

	public boolean hasBinaryValue() {
		return false;
	}

	public byte[] getBinary() {
		return null;
	}
}
