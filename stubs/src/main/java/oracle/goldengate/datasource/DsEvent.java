/* Stand-in of the host engine's adapter API: a plain holder that lets the handler run here. */
package oracle.goldengate.datasource;

public class DsEvent {

	private final Object eventSource;

	public DsEvent(Object eventSource) {
		this.eventSource = eventSource;
	}

	public Object getEventSource() {
		return eventSource;
	}
}
