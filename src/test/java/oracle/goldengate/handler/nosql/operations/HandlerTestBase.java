package oracle.goldengate.handler.nosql.operations;

import java.util.function.Consumer;

import host.Launcher;
import oracle.goldengate.datasource.DsConfiguration;
import oracle.goldengate.datasource.GGDataSource.Status;
import oracle.goldengate.datasource.meta.DsMetaData;
import oracle.goldengate.handler.nosql.NoSQLHandler;
import oracle.goldengate.handler.nosql.NoSQLHandlerFactory;
import oracle.kv.KVStore;
import oracle.kv.KVStoreConfig;
import oracle.kv.KVStoreFactory;
import oracle.kv.table.PrimaryKey;
import oracle.kv.table.Row;
import oracle.kv.table.Table;

/**
 * Starts the handler as the host does (factory, setters, init) on a store of each test's own, feeds
 * it trail lines through the launcher, and reads back what landed in the store.
 */
abstract class HandlerTestBase {

	static final String EMP = "table HR.EMP ID:GG_64BIT_S:key NAME:GG_ASCII_V SALARY:GG_32BIT_S:scale=2 RATE:GG_DOUBLE";
	static final String ASSIGN = "table HR.ASSIGN EMP_ID:GG_32BIT_S:key PROJECT:GG_ASCII_V:key HOURS:GG_32BIT_S";
	static final String ALICE = "insert HR.EMP ID=1 NAME=Alice SALARY=5000.50 RATE=1.5";

	private static int stores;

	final String store = "store" + (++stores);
	NoSQLHandler handler;
	private Launcher host;
	private int line;

	/** Starts a handler with the store set, ddlHandling=create, then the given settings. */
	NoSQLHandler start(Consumer<NoSQLHandler> settings) {
		handler = (NoSQLHandler) new NoSQLHandlerFactory().instantiateHandler();
		handler.setNosqlStore(store);
		handler.setNosqlURL("localhost:5000");
		handler.setDdlHandling("create");
		settings.accept(handler);
		DsMetaData meta = new DsMetaData();
		handler.init(new DsConfiguration(), meta);
		host = new Launcher(handler, meta);
		return handler;
	}

	/** Feeds the trail lines; the first status that is not OK, or OK. */
	Status feed(String... lines) {
		Status status = Status.OK;
		for (int i = 0; i < lines.length && status == Status.OK; i++) {
			status = host.event(++line, lines[i]);
		}
		return status;
	}

	/** A writer on this test's store, built as init builds it. */
	NoSQLWriter writer(boolean interactiveMode, int retries) throws Exception {
		NoSQLDBOperationData data = new NoSQLDBOperationData();
		data.setNosqlStore(store);
		data.setNosqlURL("localhost:5000");
		data.setRetries(retries);
		data.setInteractiveMode(interactiveMode);
		data.initNoSQLWriter();
		return data.getNoSQLWriter();
	}

	KVStore kvStore() {
		return KVStoreFactory.getStore(new KVStoreConfig(store, "localhost:5000"));
	}

	Table table(String name) {
		return kvStore().getTableAPI().getTable(name);
	}

	/** The text of the stored row with the key values, or null. */
	String row(String tableName, Object... key) {
		PrimaryKey pk = table(tableName).createPrimaryKey();
		for (int i = 0; i < key.length; i++) {
			pk.put(i, key[i]);
		}
		Row row = kvStore().getTableAPI().get(pk, null);
		return row == null ? null : row.toString();
	}
}
