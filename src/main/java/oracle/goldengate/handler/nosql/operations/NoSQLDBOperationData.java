/*
 * Holds the handler's connection, security, DDL and converter settings together with running
 * operation counters. Setters gather configuration, then initNoSQLWriter builds an interactive or
 * batch writer from it and opens it. Settings changed after that call do not reach the writer. The
 * data converter is created reflectively from a class name at construction and again whenever the
 * class name is changed.
 */
package oracle.goldengate.handler.nosql.operations;

import oracle.goldengate.util.Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NoSQLDBOperationData {

	private static final Logger logger = LoggerFactory.getLogger(NoSQLDBOperationData.class);

	private String username;
	private String password;

	private NoSQLDdlHandle ddlHandle;
	private NoSQLDataConverter dataConverter;

	/**
	 * Only the insert, update, primary-key update, delete and truncate increments add to this
	 * total; transaction and DDL counts stay separate.
	 */
	private long numOps = 0;
	private long numTxs = 0;
	private long numInserts = 0;
	private long numUpdates = 0;
	private long numPkUpdates = 0;
	private long numDeletes = 0;
	private long numTruncates = 0;
	private long numDDLOperations = 0;

	/**
	 * Passed to the writer as its retry count when initNoSQLWriter runs.
	 */
	private int retries = 3;

	private NoSQLWriter nosqlWriter;

	private String storeName;
	private String storeURL;
	private String authType = "none";
	/**
	 * True selects the writer that writes at once; false selects the batching writer that queues
	 * until commit.
	 */
	private boolean interactiveMode = true;
	private boolean handleCompressedUpdates = false;

	private String securityPropertiesFile = null;

	private String publicTrustFile = null;
	private String kerberosKeyTabFile = null;
	private String kerberosPrincipal;
	private String kerberosRealm;

	private boolean fullyQualifiedTableName = false;

	private static final String DEFAULT_DATA_CONVERTER = "oracle.goldengate.handler.nosql.operations.DefaultDataConverter";
	private String dataConverterClass = DEFAULT_DATA_CONVERTER;

	/**
	 * Starts with the default converter and with all DDL flags off.
	 */
	public NoSQLDBOperationData() {
		if (dataConverter == null) {
			dataConverter = (NoSQLDataConverter) Util
					.newInstance(getDataConverterClass());
		}

		ddlHandle = new NoSQLDdlHandle();
	}

	public NoSQLDataConverter getDataConverter() {
		return dataConverter;
	}

	/**
	 * Flags set earlier are not cleared by a later call unless it is empty or contains "none", so
	 * "create" then "add" leaves both set.
	 */
	public void setDdlHandling(String handling) {
		ddlHandle.parseDdlHandlingConfig(handling);
	}

	public void setRetries(int retries) {
		this.retries = retries;
	}

	public int getRetries() {
		return retries;
	}

	public boolean isCreateTableSupported() {
		return ddlHandle.isCreateTableSupported();
	}

	public boolean isAddColumnSupported() {
		return ddlHandle.isAddColumnSupported();
	}

	public boolean isDropColumnSupported() {
		return ddlHandle.isDropColumnSupported();
	}

	public boolean getFullyQualifiedTableName() {
		return fullyQualifiedTableName;
	}

	public void setFullyQualifiedTableName(boolean b) {
		this.fullyQualifiedTableName = b;
	}

	public void setUsername(String un) {
		this.username = un;
	}

	public String getUsername() {
		return this.username;
	}

	public void setPassword(String pw) {
		this.password = pw;
	}

	public String getPassword() {
		return this.password;
	}

	public void setNosqlStore(String store) {
		this.storeName = store;
	}

	public String getNosqlStore() {
		return this.storeName;
	}

	public void setNosqlURL(String url) {
		this.storeURL = url;
	}

	public String getNosqlURL() {
		return this.storeURL;
	}

	public void setAuthType(String at) {
		this.authType = at;
	}

	public String getAuthType() {
		return this.authType;
	}

	public void setInteractiveMode(boolean mode) {
		this.interactiveMode = mode;
	}

	public boolean getInteractiveMode() {
		return this.interactiveMode;
	}

	public void setHandleCompressedUpdates(boolean mode) {
		this.handleCompressedUpdates =  mode;
	}

	public boolean getHandleCompressedUpdates() {
		return this.handleCompressedUpdates;
	}

	public void setSecurityPropertiesFile(String location) {
		this.securityPropertiesFile = location;
	}

	public String getSecurityPropertiesFile() {
		return this.securityPropertiesFile;
	}

	public void setPublicTrustFile(String location) {
		this.publicTrustFile = location;
	}

	public String getPublicTrustFile() {
		return this.publicTrustFile;
	}

	public void setKerberosKeytabFile(String location) {
		this.kerberosKeyTabFile = location;
	}

	public String getKerberosKeytabFile() {
		return this.kerberosKeyTabFile;
	}

	public void setKerberosPrincipal(String principal) {
		this.kerberosPrincipal = principal;
	}

	public String getKerberosPrincipal() {
		return this.kerberosPrincipal;
	}

	public void setKerberosRealm(String realm) {
		this.kerberosRealm = realm;
	}

	public String getKerberosRealm() {
		return this.kerberosRealm;
	}

	public long getNumOps() {
		return this.numOps;
	}

	public long getNumTxs() {
		return this.numTxs;
	}

	public void incrementNumTxs() {
		this.numTxs++;
	}

	public long getNumInserts() {
		return this.numInserts;
	}

	/**
	 * Two inserts and one delete give numOps 3, numInserts 2 and numDeletes 1.
	 */
	public void incrementNumInserts() {
		this.numOps++;
		this.numInserts++;
	}

	public long getNumUpdates() {
		return this.numUpdates;
	}

	public void incrementNumUpdates() {
		this.numOps++;
		this.numUpdates++;
	}

	public long getNumDeletes() {
		return this.numDeletes;
	}

	public void incrementNumDeletes() {
		this.numOps++;
		this.numDeletes++;
	}

	public long getNumTruncates() {
		return this.numTruncates;
	}

	public void incrementNumTruncates() {
		this.numOps++;
		this.numTruncates++;
	}

	public long getNumDDLOperations() {
		return this.numDDLOperations;
	}

	public void incrementNumDDLOperations() {
		this.numDDLOperations++;
	}

	public long getNumPkUpdates() {
		return this.numPkUpdates;
	}

	public void incrementNumPkUpdates() {
		this.numOps++;
		this.numPkUpdates++;
	}

	public void setDataConverterClass(String dcc) {
		this.dataConverterClass = dcc;
		// The converter is created immediately, so a bad class name shows up here instead of at
		// first use.
		dataConverter = (NoSQLDataConverter) Util.newInstance(dcc);
	}

	/**
	 * Compares only the configured class name, not the converter instance.
	 */
	public boolean isDefaultDataConverterClass() {
		return DEFAULT_DATA_CONVERTER.equals(dataConverterClass);
	}

	public String getDataConverterClass() {
		return dataConverterClass;
	}

	/**
	 * Call after all setters; the chosen writer type follows interactiveMode at this moment.
	 */
	public void initNoSQLWriter() throws Exception {
		if (interactiveMode)
			nosqlWriter = new NoSQLInteractiveWriter();
		else
			nosqlWriter = new NoSQLBatchWriter();
		nosqlWriter.setNosqlStore(this.storeName);
		nosqlWriter.setNosqlURL(this.storeURL);
		nosqlWriter.setSecurityPropertiesFile(this.securityPropertiesFile);
		nosqlWriter.setAuthType(this.authType);
		nosqlWriter.setPublicTrustFile(this.publicTrustFile);
		nosqlWriter.setKerberosKeytabFile(this.kerberosKeyTabFile);
		nosqlWriter.setKerberosPrincipal(this.kerberosPrincipal);
		nosqlWriter.setKerberosRealm(this.kerberosRealm);
		nosqlWriter.setUsername(this.username);
		nosqlWriter.setPassword(this.password);
		nosqlWriter.setFullyQualifiedTableName(fullyQualifiedTableName);
		nosqlWriter.setRetry(this.retries);
		// The field is assigned before open, so if open throws, getNoSQLWriter returns the
		// unopened writer.
		nosqlWriter.open();
	}

	/**
	 * Null until initNoSQLWriter has run.
	 */
	public NoSQLWriter getNoSQLWriter() {
		return nosqlWriter;
	}

}
