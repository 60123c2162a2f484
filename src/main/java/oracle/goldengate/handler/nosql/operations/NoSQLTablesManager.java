/*
 * Keeps one NoSQLTableManager per source table and creates it on the first operation for that
 * table. init must run before processOp or destroy, because init creates the map. destroy
 * uninitializes every manager and empties the map. notifyMetadataChanged uninitializes only the
 * named table's manager, so that table's next operation initializes again.
 */
package oracle.goldengate.handler.nosql.operations;

import java.util.HashMap;
import java.util.Map;

import oracle.goldengate.datasource.GGDataSource;
import oracle.goldengate.datasource.GGDataSource.Status;
import oracle.goldengate.datasource.adapt.Op;
import oracle.goldengate.datasource.adapt.Tx;

public class NoSQLTablesManager {

	// table name to table manager map
		private Map<String, NoSQLTableManager> tables;
		private NoSQLDBOperationData opData;

		public NoSQLTablesManager() {
		}

		public void setOpData(NoSQLDBOperationData params){
			this.opData = params;
		}
		
		public GGDataSource.Status init() {
			this.tables = new HashMap<String, NoSQLTableManager>();
			return Status.OK;
		}

		public void destroy() {
			for (NoSQLTableManager table : this.tables.values()) {
				table.uninitialize();
			}
			this.tables.clear();
		}

		public GGDataSource.Status processOp(Tx currentTx, Op op, NoSQLDBOperationFactory operationFactory) {
			NoSQLTableManager tableMgr = getNoSQLTableManager(op);
			return tableMgr.processOperation(currentTx, op,operationFactory);

		}


		private NoSQLTableManager getNoSQLTableManager(Op op) {
			NoSQLTableManager tableMgr = this.tables.get(op
					.getTableName().getOriginalName());
			if (tableMgr == null) {
				tableMgr = new NoSQLTableManager();
				// Each new manager gets the operation data reference held now; managers created
				// earlier keep the one they were given.
				tableMgr.setOpData(opData);
				this.tables.put(op.getTableName().getOriginalName(), tableMgr);
			}
			return tableMgr;
		}

		public void notifyMetadataChanged(String tableName) {
			NoSQLTableManager tableMgr = this.tables
					.get(tableName);
			if (tableMgr != null) {
				tableMgr.uninitialize();
			}
		}

}
