/*
 * Turns a comma-separated DDL handling setting into three flags for create table, add column and
 * drop column. Tokens are trimmed, case-insensitive and applied left to right.
 */
package oracle.goldengate.handler.nosql.operations;

import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the DDL handling configuration (create, add, drop, none).
 */
public class NoSQLDdlHandle {

    private static final Logger logger = LoggerFactory.getLogger(NoSQLDdlHandle.class);

    private boolean createTableSupport = false;
    private boolean addColumnSupport = false;
    private boolean dropColumnSupport = false;

    public NoSQLDdlHandle() {
    }

    public boolean isCreateTableSupported() {
        return createTableSupport;
    }

    public boolean isAddColumnSupported() {
        return addColumnSupport;
    }

    public boolean isDropColumnSupported() {
        return dropColumnSupport;
    }

    /**
     * Non-empty input does not reset the flags first, so effects add up across calls. "create,
     * none, add" ends with only add enabled, because "none" clears what came before it.
     */
    public void parseDdlHandlingConfig(final String handling) {
        if (handling == null || handling.isEmpty()) {
            createTableSupport = false;
            addColumnSupport = false;
            dropColumnSupport = false;
            return;
        }
        StringTokenizer st = new StringTokenizer(handling, ",");
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            token = token.trim();
            if (token.equalsIgnoreCase("create")) {
                createTableSupport = true;
            } else if (token.equalsIgnoreCase("add")) {
                addColumnSupport = true;
            } else if (token.equalsIgnoreCase("drop")) {
                dropColumnSupport = true;
            } else if (token.equalsIgnoreCase("none")) {
                createTableSupport = false;
                addColumnSupport = false;
                dropColumnSupport = false;
            } else if (!token.isEmpty()) {
                logger.warn("The NoSQL DDL handling config value [" + token + "] is not understood.");
            }
        }

    }

}
