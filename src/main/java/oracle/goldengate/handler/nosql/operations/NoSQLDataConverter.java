package oracle.goldengate.handler.nosql.operations;

import oracle.goldengate.datasource.DsColumn;
import oracle.goldengate.datasource.GGDataSource.Status;
import oracle.kv.table.FieldDef;
import oracle.kv.table.Row;

/**
 * Interface for data converters
 *
 */
public interface NoSQLDataConverter {

    /**
     * <p>
     * Sets the field at the given position of the row from the column value.
     *
     * @param col DsColumn
     * @param row Row
     * @param fd FieldDef
     * @param pos position
     *
     * @return Status
     */
    public Status setFieldValue(final DsColumn col,
                                final Row row,
                                final FieldDef fd,
                                final int pos);

}
