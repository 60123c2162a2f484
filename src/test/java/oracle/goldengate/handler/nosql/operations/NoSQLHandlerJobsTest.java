/*
 * Each test starts a NoSQLHandler through the base class with its own settings and feeds it trail
 * lines. It then checks the status the feed returns, the stored rows, the table's shape or the
 * status report. The fault tests reach into a writer and swap its store for a dynamic proxy whose
 * table API throws from the named methods, counting those throws in calls. JUnit makes a new
 * instance for each test by default, so each test gets its own store name, and two start calls in
 * one test share one store.
 */
package oracle.goldengate.handler.nosql.operations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import oracle.goldengate.datasource.DsColumn;
import oracle.goldengate.datasource.GGDataSource.Status;
import oracle.goldengate.handler.nosql.NoSQLHandler;
import oracle.goldengate.util.ConfigException;
import oracle.kv.FaultException;
import oracle.kv.KVStore;
import oracle.kv.table.FieldDef;
import oracle.kv.table.Row;
import oracle.kv.table.TableAPI;

/** One test a job, through the handler as the host joins it. */
public class NoSQLHandlerJobsTest extends HandlerTestBase {

	/**
	 * Throws raised by the proxied table API, summed over every proxy a test builds; the fault
	 * test resets it between its two parts.
	 */
	private int calls;

	@Test
	void startNeedsAStoreNameAndURL() {
		start(h -> { });
		// The checked text is on the cause of the ConfigException, not on the exception itself.
		ConfigException e = assertThrows(ConfigException.class, () -> start(h -> h.setNosqlStore(null)));
		assertTrue(e.getCause().getMessage().contains(" store name is not set."));
		e = assertThrows(ConfigException.class, () -> start(h -> h.setNosqlURL("")));
		assertTrue(e.getCause().getMessage().contains(" URL is not set."));
	}

	@Test
	void secureConnectionsNeedTheirWholeSetup() {
		// Three setups that start and write a row: a security properties file alone, user with
		// password and trust file, and Kerberos with principal, realm, keytab and trust file.
		for (Consumer<NoSQLHandler> complete : Arrays.<Consumer<NoSQLHandler>>asList(
				h -> h.setSecurityPropertiesFile("client.security"),
				h -> { h.setUsername("u"); h.setPassword("p"); h.setPublicTrustFile("trust"); },
				h -> { h.setAuthType("KERBEROS"); h.setKerberosPrincipal("nosql"); h.setKerberosRealm("R");
					h.setKerberosKeytabFile("keytab"); h.setPublicTrustFile("trust"); })) {
			// Basic is set first, so the third setup's upper-case "KERBEROS" replaces it and is
			// still accepted.
			start(h -> { h.setAuthType("basic"); complete.accept(h); });
			assertEquals(Status.OK, feed(EMP, "begin", ALICE, "commit"));
		}
		// Basic without a password and Kerberos without a realm both fail at init.
		for (Consumer<NoSQLHandler> incomplete : Arrays.<Consumer<NoSQLHandler>>asList(
				h -> { h.setAuthType("basic"); h.setUsername("u"); h.setPublicTrustFile("trust"); },
				h -> { h.setAuthType("kerberos"); h.setKerberosPrincipal("nosql"); h.setKerberosKeytabFile("keytab");
					h.setPublicTrustFile("trust"); })) {
			ConfigException e = assertThrows(ConfigException.class, () -> start(incomplete));
			assertTrue(e.getCause().getMessage().startsWith("Authentication configuration is not complete"));
		}
	}

	@Test
	void insertPutsARowByColumnNameIgnoringCase() {
		// With ddlHandling none the handler must use this lower-case table, so the insert below
		// only works if source columns are matched by name ignoring case; SALARY 5000.50 at scale
		// 2 is stored as the double 5000.5.
		kvStore().executeSync("CREATE TABLE EMP (id LONG, name STRING, salary DOUBLE, rate DOUBLE, PRIMARY KEY (id))");
		start(h -> h.setDdlHandling("none"));
		assertEquals(Status.OK, feed(EMP, "begin", ALICE, "commit"));
		assertEquals("{id=1, name=Alice, salary=5000.5, rate=1.5}", row("EMP", 1L));
		// A NULL key (ID=) and a non-numeric key (ID=two) each abend; each feed opens a fresh
		// transaction with begin.
		assertEquals(Status.ABEND, feed("begin", "insert HR.EMP ID= NAME=Nobody"));
		assertEquals(Status.ABEND, feed("begin", "insert HR.EMP ID=two NAME=Nobody"));
		// The store table has EMPNO where the source key is EMP_ID, and the insert abends.
		kvStore().executeSync("CREATE TABLE ASSIGN (EMPNO INTEGER, PROJECT STRING, PRIMARY KEY (EMPNO))");
		assertEquals(Status.ABEND, feed(ASSIGN, "begin", "insert HR.ASSIGN EMP_ID=1 PROJECT=Apollo"));
	}

	@Test
	void updatesRewriteTheRowAndCompressedOnesKeepStoredValues() throws Exception {
		start(h -> h.setHandleCompressedUpdates(true));
		// The update names only ID and SALARY, yet NAME and RATE survive because compressed
		// updates keep stored values for unnamed columns.
		assertEquals(Status.OK, feed(EMP, "begin", ALICE, "update HR.EMP ID=1 SALARY=5000.50->6000.00", "commit"));
		assertEquals("{ID=1, NAME=Alice, SALARY=6000.0, RATE=1.5}", row("EMP", 1L));
		// RATE=1.5-> gives an empty after image, which is a NULL, so RATE drops out of the row
		// text.
		assertEquals(Status.OK, feed("begin", "update HR.EMP ID=1 NAME=Alice->Alicia SALARY=6000.00 RATE=1.5->", "commit"));
		assertEquals("{ID=1, NAME=Alicia, SALARY=6000.0}", row("EMP", 1L));
		// RATE is set to 2.5 and back to NULL in one transaction, leaving the row as before.
		assertEquals(Status.OK, feed("begin", "update HR.EMP ID=1 RATE=->2.5", "update HR.EMP ID=1 RATE=2.5->", "commit"));
		assertEquals("{ID=1, NAME=Alicia, SALARY=6000.0}", row("EMP", 1L));
		// operationData is private in the handler, so reflection reaches the writer the handler
		// already uses.
		Field data = NoSQLHandler.class.getDeclaredField("operationData");
		data.setAccessible(true);
		// matches() tests the whole method name, so only get throws, not getTable; a compressed
		// update must read the stored row with get, so it now abends.
		failing(((NoSQLDBOperationData) data.get(handler)).getNoSQLWriter(), "get", new FaultException("timeout"));
		assertEquals(Status.ABEND, feed("begin", "update HR.EMP ID=1 SALARY=6000.00->7000.00"));
		// A partial insert with compressed handling reads the stored row too, and abends as well;
		// the stored row stays unchanged.
		assertEquals(Status.ABEND, feed("begin", "insert HR.EMP ID=1 NAME=Al"));
		assertEquals("{ID=1, NAME=Alicia, SALARY=6000.0}", row("EMP", 1L));
	}

	@Test
	void primaryKeyUpdateMovesTheRow() {
		start(h -> { });
		// The row moves from key (2, Gemini) to (2, Mercury) with HOURS taken from the after
		// image; the key is an int because GG_32BIT_S without a scale becomes INTEGER.
		assertEquals(Status.OK, feed(ASSIGN, "begin", "insert HR.ASSIGN EMP_ID=2 PROJECT=Gemini HOURS=10",
				"pkupdate HR.ASSIGN EMP_ID=2 PROJECT=Gemini->Mercury HOURS=10->12", "commit"));
		assertNull(row("ASSIGN", 2, "Gemini"));
		assertEquals("{EMP_ID=2, PROJECT=Mercury, HOURS=12}", row("ASSIGN", 2, "Mercury"));
		// Of the two key columns only EMP_ID becomes the shard key of the created table.
		assertEquals(Arrays.asList("EMP_ID"), table("ASSIGN").getShardKey());
	}

	@Test
	void deleteRemovesTheRowByItsBeforeImage() {
		start(h -> { });
		// The delete names only ID, which is enough to find the row; Bob's row holds only the two
		// columns named in his insert.
		assertEquals(Status.OK, feed(EMP, "begin", ALICE, "insert HR.EMP ID=2 NAME=Bob", "delete HR.EMP ID=1", "commit"));
		assertNull(row("EMP", 1L));
		assertEquals("{ID=2, NAME=Bob}", row("EMP", 2L));
	}

	@Test
	void batchModeAppliesTheLastWritePerKeyAtCommit() {
		start(h -> h.setInteractiveMode(false));
		assertEquals(Status.OK, feed(EMP, "begin", ALICE, "update HR.EMP ID=1 NAME=Alice->Alicia",
				"insert HR.EMP ID=2 NAME=Bob"));
		// row() would fail on a missing table, so the table already exists here while no row is
		// written before the commit.
		assertNull(row("EMP", 1L));
		assertEquals(Status.OK, feed("commit"));
		// The update's row replaces the insert's, so SALARY and RATE, not named in the update, are
		// gone.
		assertEquals("{ID=1, NAME=Alicia}", row("EMP", 1L));
		assertEquals("{ID=2, NAME=Bob}", row("EMP", 2L));
	}

	@Test
	void transactionModeAppliesOperationsAtCommitInOrder() {
		start(h -> h.setMode("tx"));
		assertEquals(Status.OK, feed(EMP, "begin", ALICE, "insert HR.EMP ID=2 NAME=Bob", "delete HR.EMP ID=2"));
		// In tx mode even the table creation waits for the commit.
		assertNull(table("EMP"));
		assertEquals(Status.OK, feed("commit"));
		// Bob's insert and delete run in order at commit, so Bob's row is never left behind.
		assertEquals("{ID=1, NAME=Alice, SALARY=5000.5, RATE=1.5}", row("EMP", 1L));
		assertNull(row("EMP", 2L));
	}

	@Test
	void ddlHandlingAddsAndDropsColumnsAndNeedsCreateForAMissingTable() {
		kvStore().executeSync("CREATE TABLE EMP (ID LONG, OLD STRING, NAME STRING, PRIMARY KEY (ID))");
		// The stored table has an OLD column and lacks SALARY and RATE; add and drop make it match
		// the source, compared as sorted sets.
		start(h -> h.setDdlHandling("none,add,drop"));
		assertEquals(Status.OK, feed(EMP, "begin", ALICE, "commit"));
		assertEquals(new TreeSet<String>(Arrays.asList("ID", "NAME", "RATE", "SALARY")),
				new TreeSet<String>(table("EMP").getFields()));
		// A missing table with create off abends and is not made.
		assertEquals(Status.ABEND, feed(ASSIGN, "begin", "insert HR.ASSIGN EMP_ID=1 PROJECT=Apollo"));
		assertNull(table("ASSIGN"));
	}

	@Test
	void metadataChangeReconcilesTheTableAtItsNextOperation() {
		start(h -> h.setDdlHandling("create,add"));
		// EMP declared again with DEPT is a metadata change; the table gains DEPT when Bob's
		// insert arrives, and the ddl line counts as one DDL operation.
		assertEquals(Status.OK, feed(EMP, "begin", ALICE, "commit", EMP + " DEPT:GG_ASCII_V", "begin",
				"insert HR.EMP ID=2 NAME=Bob DEPT=Sales", "commit", "ddl HR.EMP ALTER TABLE HR.EMP ADD (DEPT CHAR(5))"));
		assertEquals("{ID=2, NAME=Bob, DEPT=Sales}", row("EMP", 2L));
		assertTrue(handler.reportStatus().endsWith("DDL operations=1"));
	}

	@Test
	void fullyQualifiedTableNameJoinsSchemaAndTable() {
		// The store table becomes HR_EMP, schema and table joined by an underscore, and no EMP is
		// made.
		start(h -> h.setFullyQualifiedTableName(true));
		assertEquals(Status.OK, feed(EMP, "begin", ALICE, "commit"));
		assertNull(table("EMP"));
		assertNotNull(row("HR_EMP", 1L));
	}

	/** Converts each value as the default converter does, upper-cased. */
	public static class UpperCaseConverter implements NoSQLDataConverter {
		@Override
		public Status setFieldValue(DsColumn col, Row row, FieldDef fd, int pos) {
			// The value goes on as a single image, not the before/after pair the handler passes
			// in.
			return new DefaultDataConverter().setFieldValue(new DsColumn(col.getValue().toUpperCase()), row, fd, pos);
		}
	}

	@Test
	void configuredDataConverterConvertsTheValues() {
		// getName gives the nested class's binary name, with $ before UpperCaseConverter.
		start(h -> h.setDataConverterClass(UpperCaseConverter.class.getName()));
		assertEquals(Status.OK, feed(EMP, "begin", ALICE, "commit"));
		assertEquals("{ID=1, NAME=ALICE, SALARY=5000.5, RATE=1.5}", row("EMP", 1L));
	}

	@Test
	void truncateIsNotSupported() {
		start(h -> { });
		assertEquals(Status.ABEND, feed(EMP, "begin", "truncate HR.EMP"));
		start(h -> h.setMode("tx"));
		// feed stops at the first ABEND, whether tx mode gives it at the truncate or at the
		// commit.
		assertEquals(Status.ABEND, feed(EMP, "begin", "truncate HR.EMP", "commit"));
	}

	@Test
	void reportCountsEachKindAndDestroyClosesTheStore() {
		start(h -> { });
		// Five operations in two transactions: a PK update is counted apart from updates, and the
		// ddl line adds one DDL operation.
		assertEquals(Status.OK, feed(EMP, ASSIGN, "begin", ALICE, "insert HR.ASSIGN EMP_ID=1 PROJECT=Apollo", "commit",
				"begin", "update HR.EMP ID=1 NAME=Alice->Alicia", "pkupdate HR.ASSIGN EMP_ID=1 PROJECT=Apollo->Gemini",
				"delete HR.EMP ID=1", "commit", "ddl HR.EMP DROP TABLE HR.EMP"));
		assertEquals("Status report: mode=op, transactions=2, operations=5, inserts=2, updates=1, PK updates=1, "
				+ "deletes=1, truncates=0, DDL operations=1", handler.reportStatus());
		handler.destroy();
		// After destroy, the begin or the insert answers ABEND.
		assertEquals(Status.ABEND, feed("begin", ALICE));
	}

	@Test
	void storeFaultsAreRetriedThenAbendAndOtherErrorsAreNot() throws Exception {
		kvStore().executeSync("CREATE TABLE T (ID LONG, PRIMARY KEY (ID))");
		Row row = table("T").createRow();
		row.put(0, 1L);
		NoSQLWriter interactive = faulty(true, new FaultException("down"));
		assertEquals(Status.ABEND, interactive.put(row, "T"));
		assertEquals(Status.ABEND, interactive.delete(table("T").createPrimaryKey(), "T"));
		assertNull(interactive.getTable(null, "T", false));
		NoSQLWriter batch = faulty(false, new FaultException("down"));
		batch.put(row, "T|1");
		assertEquals(Status.ABEND, batch.transactionCommit());
		// 12 = four store calls (put, delete, getTable, and the batch commit) times three tries
		// each, one plus retries=2; the batch put itself makes no store call.
		assertEquals(12, calls);
		calls = 0;
		assertEquals(Status.ABEND, faulty(true, new IllegalStateException("broken")).put(row, "T"));
		// A non-fault error gets one try with no retry.
		assertEquals(1, calls);
	}

	/** A writer built as init builds it, with retries=2, over a table API that throws the fault. */
	private NoSQLWriter faulty(boolean interactiveMode, RuntimeException fault) throws Exception {
		return failing(writer(interactiveMode, 2), "put|delete|getTable|execute", fault);
	}

	/** Puts the writer over a table API whose methods of the given names throw the fault. */
	private NoSQLWriter failing(NoSQLWriter writer, String methods, RuntimeException fault) {
		TableAPI api = writer.kvStore.getTableAPI();
		TableAPI faultyApi = proxy(TableAPI.class, (p, m, a) -> {
			// The regex must match the whole method name; other calls go to the real API captured
			// above.
			if (m.getName().matches(methods)) {
				calls++;
				throw fault;
			}
			return m.invoke(api, a);
		});
		// Every KVStore method on this proxy returns the faulty API; the writer's kvStore field is
		// reachable because the test shares its package.
		writer.kvStore = proxy(KVStore.class, (p, m, a) -> faultyApi);
		return writer;
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, InvocationHandler h) {
		// The proxy implements only the given interface, so the cast holds.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, h);
	}
}
