/*
 * Links one target NoSQL field to its source column: both names, both positions, its key roles and
 * the target field definition. reconcileNosqlTable fills these in, and the update operation reads
 * them to build keys and rows.
 */
package oracle.goldengate.handler.nosql.operations;

import oracle.kv.table.FieldDef;

public class NoSQLToGGColumnMap {
	private String noSQLColName;
	private String ggColName;
	/**
	 * Index of the field in the target table's field list; it is the position passed when a value
	 * is put into a row.
	 */
	private int noSQLPos;
	private int ggPos;
	/**
	 * Position among the target key fields, or -1 for a non-key field; the update operation skips
	 * -1 when it builds a key.
	 */
	private int pkPos;
	private boolean primaryKey;
	private boolean shardKey;
	private FieldDef fd;
	
	public void setNoSQLColName(String name){
		this.noSQLColName = name;
	}
	
	public String getNoSQLColName(){
		return this.noSQLColName;
	}
	
	public void setGgColName(String name){
		this.ggColName = name;
	}
	
	public String getGgColName(){
		return this.ggColName;
	}
	
	public void setNoSQLPos(int pos){
		this.noSQLPos = pos;
	}
	
	public int getNoSQLPos(){
		return this.noSQLPos;
	}
	
	public void setGgPos(int pos){
		this.ggPos = pos;
	}
	
	public int getGgPos(){
		return this.ggPos;
	}
	
	public void setPkPos(int pos){
		this.pkPos = pos;
	}
	
	public int getPkPos(){
		return this.pkPos;
	}
	
	public void setPrimaryKey(boolean pk){
		this.primaryKey = pk;
	}
	
	public boolean isPrimaryKey(){
		return this.primaryKey;
	}
	
	public void setShardKey(boolean sk){
		this.shardKey = sk;
	}
	
	public boolean isShardKey(){
		return this.shardKey;
	}
	
	public void setFieldDef(FieldDef fieldDef){
		this.fd = fieldDef;
	}
	
	public FieldDef getFieldDef(){
		return this.fd;
	}
}
