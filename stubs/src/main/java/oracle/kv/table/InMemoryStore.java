/* Stand-in of the key-value store client, backed by an in-process store (see InMemoryStore). */
package oracle.kv.table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.kv.KVStore;
import oracle.kv.StatementResult;
import oracle.kv.Version;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A handle on an in-process store: its tables live in a map that every handle on the same store
 * shares, by lower-case table name. It runs the table statements the handler builds and applies
 * writes and deletes, logging each at INFO.
 */
public class InMemoryStore implements KVStore, TableAPI {

	private static final Logger logger = LoggerFactory.getLogger(InMemoryStore.class);

	/**
	 * Only CREATE TABLE and ALTER TABLE with ADD or DROP clauses parse here; DROP TABLE, IF NOT
	 * EXISTS and index statements, which the library runs, come back unsuccessful.
	 */
	private static final Pattern STATEMENT = Pattern.compile("(?i)(CREATE|ALTER) TABLE (\\w+) ?\\((.*)\\)");
	private static final Pattern KEY = Pattern.compile("(?i)(.*?),? ?PRIMARY KEY ?\\((.*)\\)");
	private static final Pattern SHARD = Pattern.compile("(?i)SHARD ?\\(([^)]*)\\)");
	/**
	 * Columns of other types, such as ENUM, ARRAY, MAP or RECORD, which the library's table
	 * statements accept, are refused here.
	 */
	private static final List<String> TYPES = Arrays.asList("STRING", "INTEGER", "LONG", "DOUBLE", "FLOAT",
			"BINARY", "BOOLEAN");

	private final Map<String, Table> tables;
	private boolean closed;

	public InMemoryStore(Map<String, Table> tables) {
		this.tables = tables;
	}

	@Override
	public TableAPI getTableAPI() {
		if (closed) {
			throw new IllegalStateException("The store handle is closed.");
		}
		return this;
	}

	@Override
	public void close() {
		closed = true;
	}

	/** A statement it cannot apply changes nothing and answers its reason. */
	@Override
	public StatementResult executeSync(String statement) {
		Matcher m = STATEMENT.matcher(statement.trim().replaceAll("\\s+", " "));
		try {
			if (!m.matches()) {
				throw new IllegalArgumentException("Unknown statement [" + statement + "].");
			}
			synchronized (tables) {
				String name = m.group(2);
				Table table = tables.get(name.toLowerCase());
				if (m.group(1).equalsIgnoreCase("CREATE")) {
					if (table != null) {
						throw new IllegalArgumentException("The table [" + name + "] exists.");
					}
					tables.put(name.toLowerCase(), create(name, m.group(3).trim()));
				} else if (table == null) {
					throw new IllegalArgumentException("The table [" + name + "] does not exist.");
				} else {
					alter(table, m.group(3));
				}
			}
			logger.info("Executed the statement: " + statement);
			return new StatementResult(null);
		} catch (IllegalArgumentException e) {
			return new StatementResult(e.getMessage());
		}
	}

	private static Table create(String name, String body) {
		Matcher m = KEY.matcher(body);
		if (!m.matches()) {
			throw new IllegalArgumentException("The table [" + name + "] has no PRIMARY KEY clause.");
		}
		LinkedHashMap<String, FieldDef> fields = new LinkedHashMap<String, FieldDef>();
		for (String column : names(m.group(1))) {
			addField(fields, column);
		}
		List<String> key = names(m.group(2).replaceAll("(?i)SHARD ?\\(|\\)", ""));
		if (key.isEmpty()) {
			throw new IllegalArgumentException("The table [" + name + "] has no primary key column.");
		}
		for (String column : key) {
			if (!fields.containsKey(column)) {
				throw new IllegalArgumentException("The key column [" + column + "] is not a column.");
			}
		}
		Matcher shard = SHARD.matcher(m.group(2));
		return new Table(name, fields, key, shard.find() ? names(shard.group(1)) : key);
	}

	private static void alter(Table table, String body) {
		LinkedHashMap<String, FieldDef> fields = new LinkedHashMap<String, FieldDef>(table.fields);
		for (String clause : names(body)) {
			String column = clause.replaceFirst("(?i)^(ADD|DROP) ", "");
			if (clause.regionMatches(true, 0, "ADD ", 0, 4)) {
				addField(fields, column);
			} else if (!clause.regionMatches(true, 0, "DROP ", 0, 5) || table.getPrimaryKey().contains(column)
					|| fields.remove(column) == null) {
				throw new IllegalArgumentException("Cannot apply [" + clause + "] to the table [" + table.getName() + "].");
			}
		}
		table.fields = fields;
		for (Row row : table.rows.values()) {
			row.values.keySet().retainAll(fields.keySet());
		}
	}

	private static void addField(Map<String, FieldDef> fields, String column) {
		String[] p = column.split(" ");
		if (p.length != 2 || !TYPES.contains(p[1].toUpperCase())) {
			throw new IllegalArgumentException("Unknown column definition [" + column + "].");
		}
		if (fields.put(p[0], new FieldDef(FieldDef.Type.valueOf(p[1].toUpperCase()))) != null) {
			throw new IllegalArgumentException("The column [" + p[0] + "] exists.");
		}
	}

	/** The comma-separated items, trimmed, empty ones left out. */
	private static List<String> names(String list) {
		List<String> names = new ArrayList<String>();
		for (String name : list.split(",")) {
			if (!name.trim().isEmpty()) {
				names.add(name.trim());
			}
		}
		return names;
	}

	@Override
	public Table getTable(String name) {
		synchronized (tables) {
			return tables.get(name.toLowerCase());
		}
	}

	/**
	 * prevRow and writeOptions are ignored here, as in each write of this class, while the library
	 * fills prevRow with what its Choice asks for.
	 */
	@Override
	public Version put(Row row, ReturnRow prevRow, Object writeOptions) {
		return apply(new TableOperation(TableOperation.Kind.PUT, row, false)) ? new Version() : null;
	}

	@Override
	public Version putIfAbsent(Row row, ReturnRow prevRow, Object writeOptions) {
		return apply(new TableOperation(TableOperation.Kind.PUT_IF_ABSENT, row, false)) ? new Version() : null;
	}

	@Override
	public Version putIfPresent(Row row, ReturnRow prevRow, Object writeOptions) {
		return apply(new TableOperation(TableOperation.Kind.PUT_IF_PRESENT, row, false)) ? new Version() : null;
	}

	@Override
	public boolean delete(PrimaryKey key, ReturnRow prevRow, Object writeOptions) {
		return apply(new TableOperation(TableOperation.Kind.DELETE, key, false));
	}

	@Override
	public Row get(PrimaryKey key, Object readOptions) {
		synchronized (tables) {
			return key.table.rows.get(keyText(key));
		}
	}

	@Override
	public TableOperationFactory getTableOperationFactory() {
		return new TableOperationFactory();
	}

	/**
	 * Operations with differing shard keys are not refused here, though the library's execute
	 * requires one shard key; a failing operation throws a plain Exception rather than
	 * OperationExecutionException.
	 */
	@Override
	public void execute(List<TableOperation> operations, Object writeOptions) throws Exception {
		synchronized (tables) {
			for (TableOperation op : operations) {
				if (!succeeds(op, keyText(op.row)) && op.abortIfUnsuccessful) {
					throw new Exception("The " + op.kind + " of " + op.row + " in [" + op.row.table.getName()
							+ "] would not succeed; nothing was applied.");
				}
			}
			for (TableOperation op : operations) {
				apply(op);
			}
		}
	}

	/** A put succeeds always, a delete or putIfPresent when the row is there, a putIfAbsent when not. */
	private static boolean succeeds(TableOperation op, String key) {
		boolean present = op.row.table.rows.containsKey(key);
		return op.kind == TableOperation.Kind.PUT || present == (op.kind != TableOperation.Kind.PUT_IF_ABSENT);
	}

	private boolean apply(TableOperation op) {
		synchronized (tables) {
			String key = keyText(op.row);
			if (!succeeds(op, key)) {
				return false;
			}
			Table table = op.row.table;
			if (op.kind == TableOperation.Kind.DELETE) {
				table.rows.remove(key);
				logger.info("Deleted from [" + table.getName() + "] the row " + key + ".");
			} else {
				table.rows.put(key, op.row);
				logger.info("Wrote to [" + table.getName() + "] the row " + op.row + ".");
			}
			return true;
		}
	}

	/** The text of the row's primary key; a row with an unset key field is refused. */
	private static String keyText(Row row) {
		PrimaryKey key = row.key();
		if (key.values.size() < key.names().size()) {
			throw new IllegalArgumentException("A primary key field of [" + row.table.getName() + "] is not set: " + row);
		}
		return key.toString();
	}
}
