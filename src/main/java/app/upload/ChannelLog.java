package app.upload;

/**
 * Diagnostic lines tagged with a channel name, printed to standard output like FileUtils' traces.
 */
public class ChannelLog {

	public static void log(String channel, String message) {
		System.out.println(Logger2.format2(8, channel, message, true));
	}
}
