/*
 * Holds the target table name and the column mappings in target field order. The list is returned
 * as it is, so callers can see and change the stored mappings.
 */
package oracle.goldengate.handler.nosql.operations;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to hold the mapping between the source and target columns.
 */
public class NoSQLToGGTableMap {
	
	private String tableName;
	private List<NoSQLToGGColumnMap> columnMap = new ArrayList<NoSQLToGGColumnMap>();
	
	public void setTableName(String t){
		this.tableName = t;
	}
	
	public String getTableName(){
		return this.tableName;
	}
	
	public void addColumnMapElement(NoSQLToGGColumnMap element){
		this.columnMap.add(element);
	}
	
	public List<NoSQLToGGColumnMap> getColumnMap(){
		return this.columnMap;
	}
}
