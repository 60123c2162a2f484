/*
 * Converts one source column value into the typed field at a given position of a NoSQL row,
 * choosing the conversion from the field's declared type. Scalar types are parsed from the
 * column's text, binary types use raw bytes when present, and ARRAY, MAP, RECORD and unknown types
 * are refused with ABEND.
 */
package oracle.goldengate.handler.nosql.operations;

import oracle.goldengate.datasource.DsColumn;
import oracle.goldengate.datasource.GGDataSource.Status;
import oracle.kv.table.FieldDef;
import oracle.kv.table.Row;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultDataConverter implements NoSQLDataConverter {

	private static final Logger logger = LoggerFactory
			.getLogger(DefaultDataConverter.class);

	/** {@inheritDoc} */
	@Override
	public Status setFieldValue(DsColumn col, Row row, FieldDef fd, int pos) {
		// Numeric parses throw NumberFormatException on malformed text, for example "12a" for
		// INTEGER, and this method does not catch it, so the caller sees an exception rather than
		// ABEND.
		switch (fd.getType()) {
		case ARRAY:
			logger.error("Field at position ["
					+ pos
					+ "] is an ARRAY.  No mapping. Use custom mapper to support mapping.");
			return Status.ABEND;
		case BINARY:
			if (col.hasBinaryValue()) {
				row.put(pos, col.getBinary());
			} else {
				// Without a binary value the text is encoded with the platform default charset, so
				// the stored bytes can differ between machines for non-ASCII text.
				row.put(pos, col.getValue().getBytes());

			}
			break;
		case BOOLEAN:
			// parseBoolean yields true only for "true" in any case, so "1", "yes" or null all
			// store false.
			row.put(pos, Boolean.parseBoolean(col.getValue()));
			break;
		case DOUBLE:
			row.put(pos, Double.parseDouble(col.getValue()));
			break;
		case ENUM:
			row.put(pos, col.getValue());
			break;
		case FIXED_BINARY:
			if (col.hasBinaryValue()) {
				row.put(pos, col.getBinary());
			} else {
				row.put(pos, col.getValue().getBytes());

			}
			break;
		case FLOAT:
			row.put(pos, Float.parseFloat(col.getValue()));
			break;
		case INTEGER:
			row.put(pos, Integer.parseInt(col.getValue()));
			break;
		case LONG:
			row.put(pos, Long.parseLong(col.getValue()));
			break;
		case MAP:
			logger.error("Field at position ["
					+ pos
					+ "] is a MAP.  No mapping. Use custom mapper to support mapping.");
			return Status.ABEND;
		case RECORD:
			logger.error("Field at position ["
					+ pos
					+ "] is a RECORD.  No mapping. Use custom mapper to support mapping.");
			return Status.ABEND;
		case STRING:
			row.put(pos, col.getValue());
			break;
		// An ABEND here leaves this field of the row unset.
		default:
			logger.error("No type found for field at position [" + pos + "]");
			return Status.ABEND;
		}
		return Status.OK;
	}
}
