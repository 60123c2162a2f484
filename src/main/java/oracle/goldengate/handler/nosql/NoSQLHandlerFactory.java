package oracle.goldengate.handler.nosql;

import oracle.goldengate.datasource.DataSourceListener;
import oracle.goldengate.datasource.HandlerFactory;

public class NoSQLHandlerFactory extends HandlerFactory {

	/**
	 * Each call returns a new handler with its own operation data; no state is shared between
	 * instances.
	 */
	public DataSourceListener instantiateHandler() {
		// this is the handler class to use
		return new NoSQLHandler();
	}// instantiateHandler

}// end:class
