package app.upload;

import java.util.HashMap;
import java.util.Map;

/**
 * The ResourceProtocol registry holds a mapping between protocol names and
 * their implementations.
 */
public class ResourceProtocolRegistry {

	private static Map protocols = new HashMap();

	/**
	 * register the specified {@link ResourceProtocol} instance against a
	 * protocol name. No protocol can be registered twice.
	 * @param name the name to register protocol against.
	 * @param protocol the protocol implementation.
	 * @throws AssertionError if a protocol has already been registered
	 * for the specified name.
	 */
	public static void register(String name, ResourceProtocol protocol) {
		// Locking the map makes the duplicate check and the put atomic. Registering a name twice
		// throws AssertionError, which is an Error rather than an Exception.
		synchronized (protocols) {
			if (protocols.containsKey(name)) {
				throw new AssertionError("Resource protocol already registered: " + name);
			}
			protocols.put(name, protocol);
		}
	}

}
