/* Stand-in of the host engine's adapter API: a plain holder that lets the handler run here. */
package oracle.goldengate.datasource;

public interface GGDataSource {

	enum Status { OK, ABEND }
}
