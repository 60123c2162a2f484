/*
 * Abstract base for writing replicated rows into an Oracle NoSQL store. Setters collect connection
 * and authentication settings, and open() must run first because getTable, alterTable and the DDL
 * helpers all use the kvStore it assigns; close() releases it. getTable looks up a table handle,
 * retrying on FaultException, and can issue a CREATE TABLE statement built from GoldenGate
 * metadata. alterTable compares metadata column names with the store's fields case-insensitively
 * and issues ADD or DROP statements, using createColumnType for type names. Subclasses supply put,
 * putIfAbsent, putIfPresent, delete and transactionCommit.
 */
package oracle.goldengate.handler.nosql.operations;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import oracle.goldengate.datasource.AuthType;
import oracle.goldengate.datasource.GGDataSource;
import oracle.goldengate.datasource.meta.ColumnMetaData;
import oracle.goldengate.datasource.meta.DsType;
import oracle.goldengate.datasource.meta.TableMetaData;
import oracle.goldengate.handler.authentication.AuthenticationState;
import oracle.goldengate.util.ConfigException;
import oracle.kv.AuthenticationFailureException;
import oracle.kv.FaultException;
import oracle.kv.KVStore;
import oracle.kv.KVStoreConfig;
import oracle.kv.KVStoreFactory;
import oracle.kv.PasswordCredentials;
import oracle.kv.StatementResult;
import oracle.kv.table.PrimaryKey;
import oracle.kv.table.Row;
import oracle.kv.table.Table;
import oracle.kv.table.TableAPI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class NoSQLWriter {
    private static final Logger logger = LoggerFactory.getLogger(NoSQLWriter.class);
    
    private String storeName;
    private String kvurl;
    private String securityPropertiesFile;
    private String authType;
    private String username;
    private String password;
    private String publicTrustFile;
    private String kerberosKeyTabFile;
    private String kerberosPrincipal;
    private String kerberosRealm;
    private boolean fullyQualifiedTableName;

    /**
     * Package-private so code in the same package can reach the handle; it stays null until open()
     * assigns it in one of its branches.
     */
    KVStore kvStore = null;
    /**
     * Number of extra getTable attempts after a FaultException; the default 0 means a single
     * attempt. With 3, a persistent fault gives up to 4 attempts with three 500 ms pauses between
     * them, about 1.5 s in total.
     */
    int numRetry;
    
    public NoSQLWriter() {
    }
    
    public void setRetry(int retry) {
        this.numRetry = retry;
    }
    
    public void setNosqlStore(String store) {
        this.storeName = store;
    }
    
    public void setNosqlURL(String url) {
        this.kvurl = url;
    }
    
    public void setSecurityPropertiesFile(String location) {
        this.securityPropertiesFile = location;
    }
    
    public void setUsername(String un) {
        this.username = un;
    }
    
    public void setPassword(String pw) {
        this.password = pw;
    }
    
    public void setAuthType(String at) {
        // Lower-cased so that open() can match it with AuthType.valueOf against the lower-case
        // constants none, basic and kerberos; for example "Basic" becomes "basic". A null argument
        // throws NullPointerException here.
        this.authType = at.toLowerCase();
    }
    
    public void setPublicTrustFile(String location) {
        this.publicTrustFile = location;
    }
    
    public void setKerberosKeytabFile(String location) {
        this.kerberosKeyTabFile = location;
    }
    
    public void setKerberosPrincipal(String principal) {
        this.kerberosPrincipal = principal;
    }
    
    public void setKerberosRealm(String realm) {
        this.kerberosRealm = realm;
    }
    
    public void setFullyQualifiedTableName(boolean b) {
        this.fullyQualifiedTableName = b;
    }
    
    /**
     * Establish a connection to Oracle NoSQL.
     * 
     * @throws Exception Any exception establishing a connection to Oracle NoSQL
     */
    public void open() throws Exception {
        
        // These checks run before the try block, so a missing store name or URL surfaces as a
        // ConfigException without the generic connection-failure log.
        if (this.storeName == null || this.storeName.isEmpty()) {
            logger.error("The Oracle NoSQL store name is not set.  Check GoldenGate configuration.");
            throw new ConfigException("The Oracle NoSQL store name is not set.  Check GoldenGate configuration.");
        }
        
        if (this.kvurl == null || this.kvurl.isEmpty()) {
            logger.error("The Oracle NoSQL URL is not set.  Check GoldenGate configuration.");
            throw new ConfigException("The Oracle NoSQL URL is not set.  Check GoldenGate configuration.");
        }
        
        try {

            // AuthType.valueOf throws IllegalArgumentException for an unknown name, and
            // NullPointerException if setAuthType was never called. Both are caught by the generic
            // handler below, logged as a connection failure and rethrown.
            if (AuthType.valueOf(this.authType) == AuthType.none) { // no authentication
                logger.warn("The Authentication Type is set to none. Connecting to Oracle NoSQL with security disabled.");
                KVStoreConfig kconfig = new KVStoreConfig(this.storeName, new String[] { this.kvurl });
                this.kvStore = KVStoreFactory.getStore(kconfig);
                AuthenticationState.setIsAuthenticated();
            } else 
                
            if (this.securityPropertiesFile != null) { // security properties file
                logger.info(new StringBuilder("Conneting to Oracle NoSQL using the security properties file [").append(this.securityPropertiesFile).append("].").toString());
                // This sets a JVM-wide system property, so every store client in the process sees
                // this security file. Because the branch comes before the basic and kerberos
                // checks, a configured file takes precedence over any auth type other than none.
                System.setProperty("oracle.kv.security", this.securityPropertiesFile);
                KVStoreConfig kconfig = new KVStoreConfig(this.storeName, new String[] { this.kvurl });
                this.kvStore = KVStoreFactory.getStore(kconfig);
                AuthenticationState.setIsAuthenticated();
            } else 
                
            if (AuthType.valueOf(this.authType) == AuthType.basic) { // credential
                logger.info("Connecting to Oracle NoSQL using credentials and public trust file.");
                
                // Collects every problem before throwing, so a single run logs all missing
                // settings instead of stopping at the first one.
                boolean configError = false;
                
                // Only null is rejected for the credentials, while the trust file check below also
                // rejects an empty string.
                if (this.username == null || this.password == null) {
                    logger.error("The username and password are not configured.  Check configuration.");
                    configError = true;
                }
                                
                if (this.publicTrustFile == null || this.publicTrustFile.isEmpty()) {
                    logger.error("The public trust file is not configured.  Check configuration.");
                    configError = true;
                }
                
                if (configError) {
                    throw new ConfigException("Authentication configuration is not complete.  Check configuration.");
                }
                
                KVStoreConfig kconfig = new KVStoreConfig(this.storeName, new String[] { this.kvurl });
                Properties secProps = new Properties();
                // Basic authentication always uses the SSL transport, with the public trust file
                // as the trust store.
                secProps.setProperty("oracle.kv.transport", "ssl"); //depends on the type of security configured
                secProps.setProperty("oracle.kv.ssl.trustStore", this.publicTrustFile);
                kconfig.setSecurityProperties(secProps);

                PasswordCredentials pwCred = new PasswordCredentials(this.username, this.password.toCharArray());
                // Passes the password credentials directly, with no reauthentication handler as
                // the third argument.
                this.kvStore = KVStoreFactory.getStore(kconfig, pwCred, null);
                AuthenticationState.setIsAuthenticated();
            } else 
                
            if (AuthType.valueOf(this.authType) == AuthType.kerberos) { // kerberos
                logger.info("Connecting to Oracle NoSQL using Kerberos and public trust file.");
                
                // Same collect-then-throw pattern as the basic branch: principal, realm, keytab
                // and trust file must all be non-empty.
                boolean configError = false;
                
                if (this.kerberosPrincipal == null || this.kerberosPrincipal.isEmpty()) {
                    logger.error("The Kerberos principal is not configured.  Check configuration.");
                    configError = true;
                }
                
                if (this.kerberosRealm == null || this.kerberosRealm.isEmpty()) {
                    logger.error("The Kerberos realm is not configured.  Check configuration.");
                    configError = true;
                }

                if (this.kerberosKeyTabFile == null || this.kerberosKeyTabFile.isEmpty()) {
                    logger.error("The Kerberos keytab file is not configured.  Check configuration.");
                    configError = true;
                }
                                
                if (this.publicTrustFile == null || this.publicTrustFile.isEmpty()) {
                    logger.error("The public trust file is not configured.  Check configuration.");
                    configError = true;
                }
                
                if (configError) {
                    throw new ConfigException("Authentication configuration is not complete.  Check configuration.");
                }
             
                KVStoreConfig kconfig = new KVStoreConfig(this.storeName, new String[] { this.kvurl });
                Properties secProps = new Properties();
                // Kerberos login is driven entirely through security properties, so getStore is
                // called without a credentials object.
                secProps.setProperty("oracle.kv.auth.username", "krbuser");
                secProps.setProperty("oracle.kv.auth.external.mechanism", "kerberos");
                secProps.setProperty("oracle.kv.transport", "ssl"); //depends on the type of security configured
                secProps.setProperty("oracle.kv.ssl.trustStore", this.publicTrustFile);
                secProps.setProperty("oracle.kv.auth.kerberos.services", this.kerberosPrincipal);
                secProps.setProperty("oracle.kv.auth.kerberos.realm", this.kerberosRealm);
                secProps.setProperty("oracle.kv.auth.kerberos.keytab", this.kerberosKeyTabFile);
                kconfig.setSecurityProperties(secProps);
                this.kvStore = KVStoreFactory.getStore(kconfig);
                AuthenticationState.setIsAuthenticated();
            } else {
                // An auth type that parses but matches no branch only logs here. kvStore is left
                // as it was, and execution continues to the success log after the try.
                logger.error("Invalid Authentication Type.");
            }
        } catch (AuthenticationFailureException afe) {
            logger.error("Authentication failed", afe);
            throw afe;
        } catch (Exception e) {
            logger.error(new StringBuilder("Failed to connect to Oracle NoSQL store [").append(this.storeName).append("] url [").append(this.kvurl).append("].").toString(), e);
            // Rethrows the original exception, which is why open() declares throws Exception.
            throw e;
        }
        
        logger.info(new StringBuilder("Successfully connected to Oracle NoSQL store [").append(this.storeName).append("] url [").append(this.kvurl).append("].").toString());
    }
    
    /**
     * Close the connection to Oracle NoSQL.
     */
    public void close() {
        
        // The null guard covers close() being called when open() failed or never ran. The field is
        // not cleared afterwards.
        if (this.kvStore != null) {
            this.kvStore.close();
        }
    }
    
    /**
     * Retrieve an Oracle NoSQL table handle.  In the case the table does not exist and
     * creating new tables is enabled, then the table is created.
     * 
     * @param tMeta A TableMetaData object
     * @param tableName The fully qualified or unqualified Oracle NoSQL table name
     * @param isCreateTableSupported Indicates if new tables should be created if needed
     * @return Returns the Oracle NoSQL Table
     */
    public Table getTable(TableMetaData tMeta, String tableName, boolean isCreateTableSupported) {
        // Stays null and is returned as null when the table is missing and creation is disabled,
        // when a non-fault exception occurs, or when the retries are used up.
        Table table = null;
        int retrycnt = 0;
        
        boolean retry;
        // The loop repeats only when the FaultException handler sets retry, so each pass costs one
        // retry until retrycnt reaches numRetry.
        do {
            retry = false;

            try {
                TableAPI tableapi = this.kvStore.getTableAPI();
                table = tableapi.getTable(tableName);

                // If the table is not found, create if enabled.
                if (table == null) {
                    if (isCreateTableSupported) {
                        logger.info(new StringBuilder("The table [").append(tableName).append("] does not exist in Oracle NoSQL.  Attempting to create the table.").toString());
                        // If createTable fails it throws RuntimeException, which the generic catch
                        // below logs, and getTable then returns null. A FaultException raised
                        // while executing the DDL instead takes the retry path.
                        createTable(tMeta, tableName);
                        // Re-fetches the table because createTable only runs DDL and returns no
                        // handle.
                        table = tableapi.getTable(tableName);
                    } else {
                        logger.error(new StringBuilder("The table [").append(tableName).append("] does not exist in Oracle NoSQL.  The NoSQL handler has be configured not to create tables.").toString());
                    }
                }
            } catch (FaultException fe) {
                if (retrycnt < this.numRetry) {
                    logger.warn(new StringBuilder("The getTable call failed to retrieve Oracle NoSQL table [").append(tableName).append("].").toString(), fe);
                    retrycnt++;
                    retry = true;

                    // Sleep in between retries
                    try {
                        // Fixed 500 ms pause between attempts, with no backoff.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag rather than swallowing it. The loop still
                        // goes on to the next attempt.
                        Thread.currentThread().interrupt();
                    }
                    
                } else {
                    logger.error(new StringBuilder("Failed to retrieve Oracle NoSQL table [").append(tableName).append("].").toString(), fe);
                }
            } catch (Exception e) {
                logger.error(new StringBuilder("Failed to retrieve Oracle NoSQL table [").append(tableName).append("].").toString(), e);
            }
        } while (retry);
        
        return table;
     }
    
    /**
     * Writes a row to Oracle NoSQL using the put operation.
     * 
     * @param row The row to write to Oracle NoSQL.
     * @param shardKey The shard key string the write is grouped under.
     * @return The status if the put was successful.
     */
    public abstract GGDataSource.Status put(Row row, String shardKey);
    
    /**
     * Writes a row to Oracle NoSQL using the putIfAbsent operation.
     * 
     * @param row The row to write to Oracle NoSQL.
     * @param shardKey The shard key string the write is grouped under.
     * @return The status if the putIfAbsent was successful.
     */
    public abstract GGDataSource.Status putIfAbsent(Row row, String shardKey);
    
    /**
     * Writes a row to Oracle NoSQL using the putIfPresent operation.
     * 
     * @param row The row to write to Oracle NoSQL.
     * @param shardKey The shard key string the write is grouped under.
     * @return The status if the putIfPresent was successful.
     */
    public abstract GGDataSource.Status putIfPresent(Row row, String shardKey);
    
    /**
     * Deletes a row from Oracle NoSQL using the delete operation.
     * 
     * @param key The primary key of the row to be deleted.
     * @param shardKey The shard key string the delete is grouped under.
     * @return The status if the delete was successful.
     */
    public abstract GGDataSource.Status delete(PrimaryKey key, String shardKey);
    
    /**
     * Commits the transaction pending in the NoSQL writer.
     * 
     * @return The status if the transaction commit was successful.
     */
    public abstract GGDataSource.Status transactionCommit();
    
    /*
     * Creates an Oracle NoSQL table.
     */
    private void createTable(TableMetaData tMeta, String tableName) {
        // Builds a single DDL string. For columns id (INTEGER) and name (STRING) with key id it
        // yields "CREATE TABLE t (", "id INTEGER,", "name STRING,", "PRIMARY KEY (SHARD(id))", ")"
        // on separate lines.
        StringBuilder sb = new StringBuilder();

        sb.append("CREATE TABLE ");
        sb.append(tableName);
        sb.append(" (");
        sb.append(System.lineSeparator());

        // Write columns and data types.
        for (ColumnMetaData cMeta : tMeta.getColumnMetaData()) {
            String colName = cMeta.getOriginalColumnName();
            sb.append(colName);
            sb.append(" ");

            sb.append(this.createColumnType(cMeta));
            // Every column line ends with a comma, which is valid only because the PRIMARY KEY
            // clause always follows as the last element.
            sb.append(",");
            sb.append(System.lineSeparator());             
        }

        // Write primary key.
        sb.append("PRIMARY KEY (");
        boolean firstpass = true;
        // Only the first key column goes inside SHARD(...), so keys a and b produce PRIMARY KEY
        // (SHARD(a), b) and rows sharing a are grouped on one shard.
        for (ColumnMetaData cMeta : tMeta.getKeyColumns()) {
            String colName = cMeta.getOriginalColumnName();
            if (firstpass) {
                sb.append("SHARD(");
                sb.append(colName);
                sb.append(")");
                firstpass = false;
            } else {
                sb.append(", ");
                sb.append(colName);
            }
        }
        sb.append(")");
        sb.append(System.lineSeparator());

        sb.append(")");
        String sql = sb.toString();
        logger.info(new StringBuilder("Executing table create sql statement: ").append(sql).toString());
        // executeSync blocks until the store finishes the DDL, so the re-fetch in getTable sees
        // the new table.
        StatementResult sr = this.kvStore.executeSync(sql);
        if ( sr.isSuccessful() ) {
            logger.info(new StringBuilder("Successfully created Oracle NoSQL table [").append(tableName).append("].").toString());
        } else {
            logger.error(new StringBuilder("Table create failed: ").append(sr.getErrorMessage()).toString());
            // Failure is signalled by an unchecked exception rather than a status, unlike
            // addColumn and dropColumn, which return ABEND.
            throw new RuntimeException(new StringBuilder("Unable to create Oracle NoSQL table [").append(tableName).append("].").toString());
        }
    }
    
    public GGDataSource.Status alterTable(TableMetaData tMeta, String tableName, String opName) {
        GGDataSource.Status status = GGDataSource.Status.OK;
        
        // opName is compared case-insensitively. Any value other than add or drop leaves the table
        // untouched and returns OK, and a null opName throws NullPointerException.
        if ( opName.equalsIgnoreCase("add")) {
            status = addColumn(tMeta, tableName);
        }
        
        if ( opName.equalsIgnoreCase("drop")) {
            status = dropColumn(tMeta, tableName);
        }

        return status;
    }
    
    /*
     * Updates an Oracle NoSQL table by adding column(s).
     */
    private GGDataSource.Status addColumn(TableMetaData ggTmeta, String tableName) {
        GGDataSource.Status status = GGDataSource.Status.OK;
        // Names come from the metadata spelling and are compared case-insensitively. With metadata
        // ID, NAME, AGE and store fields id, name, the list is [AGE] and the statement is "ALTER
        // TABLE t (", " ADD AGE INTEGER)" on two lines.
        List<String> ggCols = this.identifyColumnsInGGNotInNosql(ggTmeta, tableName);
        
        // An empty difference issues no DDL and returns OK, so repeated add events are harmless
        // once the columns exist.
        if (ggCols.size() > 0) {
            StringBuilder sb = new StringBuilder();

            sb.append("ALTER TABLE ");
            sb.append(tableName);
            sb.append(" (");
            sb.append(System.lineSeparator());

            boolean firstpass = true;
            for (String ggColName : ggCols) {    
                // Locate the column metadata
                ColumnMetaData ggCMeta = null;
                // The difference list holds only names, so the metadata is searched again by
                // case-insensitive name to get the data type for createColumnType.
                for ( ColumnMetaData tmpggCmeta : ggTmeta.getColumnMetaData() ) {
                    if ( tmpggCmeta.getOriginalColumnName().equalsIgnoreCase(ggColName)) {
                        ggCMeta = tmpggCmeta;
                        break;
                    }
                }
                
                // Separates clauses after the first, for example " ADD A INTEGER,  ADD B STRING".
                if (!firstpass) {
                    sb.append(", ");
                }
                sb.append(" ADD ");
                sb.append(ggColName);
                sb.append(" ");
                sb.append(this.createColumnType(ggCMeta));
                
                firstpass = false;
            }
            sb.append(")");
            String sql = sb.toString();
            logger.info(new StringBuilder("Executing add column sql statement: ").append(sql).toString());
            StatementResult sr = this.kvStore.executeSync(sql);
            if ( sr.isSuccessful() ) {
                logger.info(new StringBuilder("Successfully added columns to Oracle NoSQL table [").append(tableName).append("].").toString());
            } else {
                logger.error(new StringBuilder("Add columns failed [").append(sr.getErrorMessage()).append("] for the  table [").append(tableName).append("].").toString());
                // Reports failure as ABEND instead of throwing, leaving the caller to decide how
                // to stop.
                status = GGDataSource.Status.ABEND;
            }
        }
        
        return status;
    }
    
    /*
     * Updates an Oracle NoSQL table by dropping column(s).
     */
    private GGDataSource.Status dropColumn(TableMetaData ggTmeta, String tableName) {
        GGDataSource.Status status = GGDataSource.Status.OK;
        // Store fields with no matching metadata column, in store spelling. With store fields id,
        // name, city and metadata ID, NAME, the list is [city] and the statement ends " DROP
        // city)".
        List<String> nosqlCols = this.identifyColumnsInNosqlNotInGG(ggTmeta, tableName);
        
        if (nosqlCols.size() > 0) {
            StringBuilder sb = new StringBuilder();

            sb.append("ALTER TABLE ");
            sb.append(tableName);
            sb.append(" ( ");
            sb.append(System.lineSeparator());

            // Write columns to drop.
            boolean firstpass = true;
            for (String nosqlColName : nosqlCols) {
                    
                // Multiple drops are joined with commas, as in " DROP a,  DROP b" inside a single
                // ALTER statement.
                if (!firstpass) {
                    sb.append(", ");
                }
                sb.append(" DROP ");
                sb.append(nosqlColName);                
                firstpass = false;
            }
            sb.append(")");
            String sql = sb.toString();
            logger.info(new StringBuilder("Executing drop column sql statement: ").append(sql).toString());
            StatementResult sr = this.kvStore.executeSync(sql);
            if ( sr.isSuccessful() ) {
                logger.info(new StringBuilder("Successfully dropped columns from Oracle NoSQL table [").append(tableName).append("].").toString());
            } else {
                logger.error(new StringBuilder("Drop column failed [").append(sr.getErrorMessage()).append("] for the  table [").append(tableName).append("].").toString());
                // Same status-based failure reporting as addColumn.
                status = GGDataSource.Status.ABEND;
            }
        }
        
        return status;
    }
    
    /*
     * Retrieves the list of columns found in the GoldenGate table metdata but not existing in the Oracle NoSQL table
     */
    private List<String> identifyColumnsInGGNotInNosql(TableMetaData ggTmeta, String tableName) {
        
        TableAPI tableapi = kvStore.getTableAPI();
        // Reads the live table definition, so the comparison reflects the current store schema.
        Table table = tableapi.getTable(tableName);
        List<String> returnList = new LinkedList<String>();
        // HashSets remove duplicate names, but their iteration order is unspecified. The returned
        // list, and so the ADD order in the DDL, need not follow metadata column order.
        Set<String> ggCols = new HashSet<String>();
        Set<String> noSqlCols = new HashSet<String>();
        for ( ColumnMetaData ggCmeta : ggTmeta.getColumnMetaData() ) {
            ggCols.add( ggCmeta.getOriginalColumnName());
        }
        for ( String noSqlCol : table.getFields()) {
            // Store names are lower-cased for matching while metadata names keep their case, so
            // ADD clauses use the metadata spelling.
            noSqlCols.add(noSqlCol.toLowerCase());
        }

        for ( String ggColName : ggCols ) {
            if (noSqlCols.contains(ggColName.toLowerCase()) == false ) {
                returnList.add(ggColName);
            }
        }
        
        return returnList;
    }

    /*
     * Retrieves the list of columns found in the Oracle NoSQL table not existing in the GoldenGate table metdata 
     */
    private List<String> identifyColumnsInNosqlNotInGG(TableMetaData ggTmeta, String tableName) {
        
        TableAPI tableapi = kvStore.getTableAPI();
        Table table = tableapi.getTable(tableName);
        List<String> returnList = new LinkedList<String>();
        Set<String> ggCols = new HashSet<String>();
        Set<String> noSqlCols = new HashSet<String>();
        for ( ColumnMetaData ggCmeta : ggTmeta.getColumnMetaData() ) {
            // The reverse of the method above: metadata names are lower-cased and store names keep
            // their case, so DROP clauses name the exact store field.
            ggCols.add( ggCmeta.getOriginalColumnName().toLowerCase());
        }
        for ( String noSqlCol : table.getFields()) {
            noSqlCols.add(noSqlCol);
        }

        for ( String noSqlColName : noSqlCols ) {
            if (ggCols.contains(noSqlColName.toLowerCase()) == false ) {
                returnList.add(noSqlColName);
            }
        }
        
        return returnList;
    }
    
    /*
     * Creates the Oracle NoSQL column type as a String
     */
    private String createColumnType(ColumnMetaData cMeta) {

        String theType = null;

        // Maps a GoldenGate type, and for some types its subtype or scale, to a NoSQL type name.
        // Both CREATE and ADD statements use the result.
        switch ( cMeta.getDataType().getGGDataType() )
        {
            case GG_ASCII_F:
            case GG_ASCII_V:
                // Character data that carries a numeric subtype (float or fixed precision) is
                // stored as DOUBLE, the binary subtype as BINARY, and any other subtype as STRING.
                if ((cMeta.getDataType().getGGDataSubType() == DsType.GGSubType.GG_SUBTYPE_FLOAT) ||
                        (cMeta.getDataType().getGGDataSubType() == DsType.GGSubType.GG_SUBTYPE_FIXED_PREC)) {
                    theType = "DOUBLE";
                } else if (cMeta.getDataType().getGGDataSubType() == DsType.GGSubType.GG_SUBTYPE_BINARY){
                    theType = "BINARY";
                } else {
                    theType = "STRING";
                }
                break;

            case GG_DOUBLE_F:
            case GG_DOUBLE_V:
            case GG_DOUBLE:
            case GG_IEEE_DOUBLE:
            case GG_DEC_U:
            case GG_DEC_LSS:
            case GG_DEC_LSE:
            case GG_DEC_TSS:
            case GG_DEC_TSE:
            case GG_DEC_PACKED:
                // All these floating and decimal encodings become DOUBLE, so decimal precision is
                // limited to what a double holds.
                theType = "DOUBLE";
                break;
            case GG_16BIT_S:
            case GG_16BIT_U:
            case GG_32BIT_S:
                // A scale above zero means the integer holds a scaled fraction. For example, a
                // signed 32-bit column with scale 2 becomes DOUBLE, while the same column with
                // scale 0 becomes INTEGER.
                if ( cMeta.getDataType().getScale() > 0) {
                    theType = "DOUBLE";
                } else {
                    theType = "INTEGER";
                }
                break;
            // Unsigned 32-bit values reach 4294967295, above the INTEGER maximum of 2147483647, so
            // they are grouped with signed 64-bit values as LONG.
            case GG_32BIT_U:
            case GG_64BIT_S:
                if ( cMeta.getDataType().getScale() > 0) {
                    theType = "DOUBLE";
                } else {
                    theType = "LONG";
                }
                break;
            case GG_64BIT_U:
                // Unsigned 64-bit values can exceed the signed LONG maximum, so they go to DOUBLE
                // regardless of scale.
                theType = "DOUBLE";
                break;

            case GG_REAL:
            case GG_IEEE_REAL:
                theType = "FLOAT";
                break;
            default:
                // Any type not listed above falls back to STRING, so this method never returns
                // null.
                theType = "STRING";
        }
        
        return theType;
    }
 }
