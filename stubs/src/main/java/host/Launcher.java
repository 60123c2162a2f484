/* Stand-in for the host engine: a short launcher that does the host's part for the handler. */
package host;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import oracle.goldengate.datasource.DataSourceListener;
import oracle.goldengate.datasource.DsColumn;
import oracle.goldengate.datasource.DsConfiguration;
import oracle.goldengate.datasource.DsEvent;
import oracle.goldengate.datasource.DsOperation;
import oracle.goldengate.datasource.DsOperation.OpType;
import oracle.goldengate.datasource.DsTransaction;
import oracle.goldengate.datasource.GGDataSource.Status;
import oracle.goldengate.datasource.HandlerFactory;
import oracle.goldengate.datasource.ObjectType;
import oracle.goldengate.datasource.meta.ColumnMetaData;
import oracle.goldengate.datasource.meta.DsMetaData;
import oracle.goldengate.datasource.meta.DsType;
import oracle.goldengate.datasource.meta.TableMetaData;
import oracle.goldengate.datasource.meta.TableName;
import oracle.goldengate.util.Util;

/**
 * Reads a properties file, makes the handler named there through its factory, hands it its
 * properties and starts it, then feeds it the events of a text trail, one a line:
 * <ul>
 * <li>{@code table SCHEMA.TABLE COL:TYPE[:SUBTYPE][:scale=N][:key] ...} declares a table; declared
 * again, it is a metadata change;</li>
 * <li>{@code begin} and {@code commit} bound a transaction;</li>
 * <li>{@code insert|update|pkupdate|delete|truncate SCHEMA.TABLE COL=value ...}, where
 * {@code COL=old->new} gives an update's before and after images, {@code COL=} a NULL value, and a
 * column not named is missing from the operation;</li>
 * <li>{@code ddl SCHEMA.TABLE text...}.</li>
 * </ul>
 * The first event answered with ABEND, or that throws, stops the run with a non-zero exit.
 */
public final class Launcher {

	private final DataSourceListener handler;
	private final DsMetaData meta;
	private DsTransaction tx;

	/** @param meta the metadata the handler was started with */
	public Launcher(DataSourceListener handler, DsMetaData meta) {
		this.handler = handler;
		this.meta = meta;
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			fail("Usage: Launcher <properties file> <trail file>");
		}
		Properties props = new Properties();
		try (FileReader in = new FileReader(args[0])) {
			props.load(in);
		}
		String prefix = "gg.handler." + props.getProperty("gg.handlerlist", "").split(",")[0].trim() + ".";
		HandlerFactory factory = (HandlerFactory) Util.newInstance(props.getProperty(prefix + "type"));
		Launcher host = new Launcher(factory.instantiateHandler(), new DsMetaData());
		for (String key : new TreeSet<String>(props.stringPropertyNames())) {
			if (key.startsWith(prefix) && !key.equals(prefix + "type")) {
				host.set(key.substring(prefix.length()), props.getProperty(key).trim());
			}
		}
		try {
			host.handler.init(new DsConfiguration(), host.meta);
		} catch (RuntimeException e) {
			fail("The handler failed to start: " + e.getMessage()
					+ (e.getCause() == null ? "" : " " + e.getCause().getMessage()));
		}

		String stop = null;
		int line = 0;
		try (BufferedReader trail = new BufferedReader(new FileReader(args[1]))) {
			for (String text = trail.readLine(); text != null && stop == null; text = trail.readLine()) {
				line++;
				try {
					if (host.event(line, text.trim()) != Status.OK) {
						stop = "the handler answered ABEND";
					}
				} catch (RuntimeException e) {
					stop = e.toString();
				}
			}
		}
		System.out.println(host.handler.reportStatus());
		host.handler.destroy();
		if (stop != null) {
			fail("Stopped at line " + line + " of the trail: " + stop);
		}
	}

	private static void fail(String message) {
		System.err.println(message);
		System.exit(1);
	}

	/** Hands the property to the handler's setter, converting the text to its parameter type. */
	private void set(String property, String value) throws Exception {
		String setter = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
		for (Method m : handler.getClass().getMethods()) {
			if (m.getName().equals(setter) && m.getParameterCount() == 1) {
				Class<?> type = m.getParameterTypes()[0];
				m.invoke(handler, type == boolean.class ? (Object) Boolean.valueOf(value)
						: type == int.class ? (Object) Integer.valueOf(value) : value);
				return;
			}
		}
		fail("The handler has no setter for the property [" + property + "].");
	}

	/** Calls the handler for one line of a trail, as the host would. */
	public Status event(int line, String text) {
		String[] t = text.split("\\s+");
		if (text.isEmpty() || text.startsWith("#")) {
			return Status.OK;
		} else if (t[0].equals("table")) {
			return table(t);
		} else if (t[0].equals("begin")) {
			tx = new DsTransaction(String.valueOf(line));
			return handler.transactionBegin(new DsEvent(tx), tx);
		} else if (t[0].equals("commit")) {
			Status status = handler.transactionCommit(new DsEvent(tx), tx);
			tx = null;
			return status;
		}
		OpType type = OpType.valueOf(t[0].toUpperCase());
		TableMetaData tMeta = meta.getTableMetaData(t[1]);
		if (tMeta == null) {
			throw new IllegalArgumentException("The table [" + t[1] + "] is not declared.");
		} else if (type == OpType.DDL) {
			return handler.ddlOperation(type, ObjectType.TABLE, t[1], text.split("\\s+", 3)[2]);
		} else if (tx == null) {
			throw new IllegalStateException("The operation is outside a transaction.");
		}
		DsColumn[] cols = new DsColumn[tMeta.getColumnMetaData().size()];
		for (int i = 2; i < t.length; i++) {
			String[] nameValue = t[i].split("=", 2);
			String[] images = nameValue[1].split("->", -1);
			DsColumn before = new DsColumn(images[0].isEmpty() ? null : images[0]);
			String afterValue = images[images.length - 1];
			DsColumn after = new DsColumn(afterValue.isEmpty() ? null : afterValue);
			cols[column(tMeta, nameValue[0]).getIndex()] = new DsColumn(type.isInsert() ? null : before,
					type.isDelete() ? null : after);
		}
		DsOperation op = new DsOperation(tMeta, type, line, cols);
		tx.getOperations().add(op);
		return handler.operationAdded(new DsEvent(op), tx, op);
	}

	private Status table(String[] t) {
		List<ColumnMetaData> cols = new ArrayList<ColumnMetaData>();
		for (int i = 2; i < t.length; i++) {
			String[] p = t[i].split(":");
			DsType.GGSubType subType = DsType.GGSubType.GG_SUBTYPE_DEFAULT;
			int scale = 0;
			boolean key = false;
			for (int j = 2; j < p.length; j++) {
				if (p[j].equals("key")) {
					key = true;
				} else if (p[j].startsWith("scale=")) {
					scale = Integer.parseInt(p[j].substring(6));
				} else {
					subType = DsType.GGSubType.valueOf(p[j]);
				}
			}
			cols.add(new ColumnMetaData(p[0], i - 2, new DsType(DsType.GGType.valueOf(p[1]), subType, scale), key));
		}
		TableMetaData tMeta = new TableMetaData(new TableName(t[1]), cols);
		boolean known = meta.getTableMetaData(t[1]) != null;
		meta.setTableMetaData(tMeta);
		return known ? handler.metaDataChanged(new DsEvent(tMeta), meta) : Status.OK;
	}

	private static ColumnMetaData column(TableMetaData tMeta, String name) {
		for (ColumnMetaData col : tMeta.getColumnMetaData()) {
			if (col.getOriginalColumnName().equalsIgnoreCase(name)) {
				return col;
			}
		}
		throw new IllegalArgumentException("The table [" + tMeta.getTableName() + "] has no column [" + name + "].");
	}
}
