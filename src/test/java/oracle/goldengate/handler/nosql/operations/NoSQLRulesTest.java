/*
 * Tests the smaller rules the handler's jobs rest on: how ddlHandling text sets three flags, which
 * store type each source type and scale creates, when an update counts as a PK update, how a
 * failed batch group ends a commit, and how compressed handling treats an insert.
 */
package oracle.goldengate.handler.nosql.operations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import oracle.goldengate.datasource.GGDataSource.Status;
import oracle.goldengate.util.GGException;
import oracle.kv.table.Row;
import oracle.kv.table.Table;

/** The rules and branches the jobs rest on. */
class NoSQLRulesTest extends HandlerTestBase {

	@Test
	void ddlHandlingTokensAccumulateAndNoneClearsWhatCameBefore() {
		NoSQLDdlHandle ddl = new NoSQLDdlHandle();
		// none turns off create, which came before it, and add after it stays on.
		ddl.parseDdlHandlingConfig("create,none,add");
		assertEquals("false true false", flags(ddl));
		// Tokens are trimmed and compared ignoring case, empty and unknown ones are skipped, and
		// add from the last call is kept.
		ddl.parseDdlHandlingConfig(" DROP ,, bogus, ");
		assertEquals("false true true", flags(ddl));
		// An empty string turns off all three flags.
		ddl.parseDdlHandlingConfig("");
		assertEquals("false false false", flags(ddl));
	}

	private static String flags(NoSQLDdlHandle ddl) {
		return ddl.isCreateTableSupported() + " " + ddl.isAddColumnSupported() + " " + ddl.isDropColumnSupported();
	}

	@Test
	void createdColumnTypesFollowTypeSubtypeAndScale() {
		start(h -> { });
		assertEquals(Status.OK, feed("table S.TYPES K:GG_32BIT_U:key S:GG_ASCII_V F:GG_ASCII_F:GG_SUBTYPE_FLOAT "
				+ "P:GG_ASCII_V:GG_SUBTYPE_FIXED_PREC B:GG_ASCII_V:GG_SUBTYPE_BINARY SH:GG_16BIT_S SC:GG_32BIT_S:scale=2 "
				+ "L:GG_64BIT_S LS:GG_64BIT_S:scale=1 U:GG_64BIT_U R:GG_REAL D:GG_DEC_PACKED T:GG_DATETIME", "begin",
				"insert S.TYPES K=4294967295 S=x F=1.5 P=2.25 B=ab SH=-7 SC=1.25 L=9 LS=0.5 U=18446744073709551615 "
						+ "R=0.5 D=3.5 T=2026-12-17",
				"commit"));
		Table table = table("TYPES");
		StringBuilder types = new StringBuilder();
		for (String field : table.getFields()) {
			types.append(field).append(':').append(table.getField(field).getType()).append(' ');
		}
		// Types follow type, subtype and scale: unsigned 32-bit goes to LONG, unsigned 64-bit and
		// any scaled integer to DOUBLE, REAL to FLOAT, binary subtype to BINARY (ab stored as
		// bytes 97, 98), and datetime stays a STRING.
		assertEquals("K:LONG S:STRING F:DOUBLE P:DOUBLE B:BINARY SH:INTEGER SC:DOUBLE L:LONG LS:DOUBLE U:DOUBLE "
				+ "R:FLOAT D:DOUBLE T:STRING ", types.toString());
		assertEquals("{K=4294967295, S=x, F=1.5, P=2.25, B=[97, 98], SH=-7, SC=1.25, L=9, LS=0.5, "
				+ "U=1.8446744073709552E19, R=0.5, D=3.5, T=2026-12-17}", row("TYPES", 4294967295L));
	}

	@Test
	void updateChangingADifferentStoreKeyIsAPrimaryKeyUpdate() {
		// The store key is NAME while the source key is ID.
		kvStore().executeSync("CREATE TABLE EMP (NAME STRING, ID LONG, SALARY DOUBLE, PRIMARY KEY (NAME))");
		start(h -> h.setDdlHandling("none"));
		assertEquals(Status.OK, feed(EMP, "begin", ALICE, "update HR.EMP ID=1 NAME=Alice->Alicia SALARY=5000.50",
				"update HR.EMP ID=1 NAME=Alicia SALARY=5000.50->6000.00", "commit"));
		assertNull(row("EMP", "Alice"));
		assertEquals("{NAME=Alicia, ID=1, SALARY=6000.0}", row("EMP", "Alicia"));
		// Changing NAME, the store's key, counts as a PK update: Alice's row is removed and
		// Alicia's written. The salary change counts as a plain update.
		assertTrue(handler.reportStatus().contains("updates=1, PK updates=1"));
		// An update without the store's key column throws out of feed instead of returning ABEND.
		assertThrows(GGException.class, () -> feed("begin", "update HR.EMP ID=1 SALARY=7000.00"));
	}

	@Test
	void failedBatchShardAbortsTheCommitAndIsDropped() throws Exception {
		kvStore().executeSync("CREATE TABLE T (ID LONG, V STRING, PRIMARY KEY (ID))");
		NoSQLWriter writer = writer(false, 0);
		Row good = table("T").createRow();
		good.put(0, 1L);
		Row keyless = table("T").createRow();
		keyless.put(1, "x");
		writer.put(good, "T|1");
		// Both rows go under the same "T|1"; the second lacks its key, so the whole group's commit
		// abends and the good row is not written either.
		writer.put(keyless, "T|1");
		assertEquals(Status.ABEND, writer.transactionCommit());
		assertNull(row("T", 1L));
		// The failed group is dropped, not retried, so the next commit has nothing to write.
		assertEquals(Status.OK, writer.transactionCommit());
		assertNull(row("T", 1L));
	}

	@Test
	void compressedInsertKeepsStoredValuesOnlyWhenHandled() {
		start(h -> h.setHandleCompressedUpdates(true));
		assertEquals(Status.OK, feed(EMP, "begin", ALICE, "insert HR.EMP ID=1 NAME=Alicia RATE=", "commit"));
		// With compressed handling the insert keeps the stored SALARY, replaces NAME and clears
		// RATE.
		assertEquals("{ID=1, NAME=Alicia, SALARY=5000.5}", row("EMP", 1L));
		start(h -> { });
		// A new handler on the same store without compressed handling writes only the named
		// columns, so SALARY is lost.
		assertEquals(Status.OK, feed(EMP, "begin", "update HR.EMP ID=1 NAME=Alicia->Al", "commit"));
		assertEquals("{ID=1, NAME=Al}", row("EMP", 1L));
	}
}
