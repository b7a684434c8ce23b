package arc.network.transport;

import java.io.IOException;

/**
 * A transport layer could not open a connection.
 */
public class ExConnect extends IOException {
}
