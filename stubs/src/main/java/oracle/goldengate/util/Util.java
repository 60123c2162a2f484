/* Stand-in of the host engine's adapter API: a plain holder that lets the handler run here. */
package oracle.goldengate.util;

public final class Util {

	private Util() {
	}

	/** Makes an instance of the named class by its no-argument constructor. */
	public static Object newInstance(String className) {
		try {
			return Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new ConfigException("Unable to instantiate the class [" + className + "].", e);
		}
	}
}
