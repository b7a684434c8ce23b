/*
 * Formats log lines, writes them as UTF-8 to an output stream, then passes each line to the
 * registered listeners. format2 builds each line from an optional thread id and name, the static
 * app name and version, an optional tag (the logger's name), a timestamp, a level name and the
 * message. Levels are integers 0 to 8 that index a static table of enabled flags. log checks that
 * table before writing, while emit writes without checking. The instance logging methods are
 * synchronized on the logger, so lines from one logger do not interleave.
 */
package app.upload;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class Logger2 {

	private List listeners;
	private boolean filterByLevel;
	private boolean includeName;
	private boolean includeThread;
	private String name;
	private PrintStream printStream;

	/**
	 * One flag per level, indexed 0 to 8 to match levelName, and all start enabled. A level
	 * outside this range makes isLevelEnabled throw ArrayIndexOutOfBoundsException.
	 */
	private static boolean[] enabledLevels;
	static {
		enabledLevels = new boolean[]{true, true, true, true, true, true, true, true, true};
	}

	public static boolean isLevelEnabled(int level) {
		return enabledLevels[level];
	}

	private OutputStream out;

	public Logger2(String name, OutputStream out) throws UnsupportedEncodingException {
		this.listeners = new ArrayList();
		this.filterByLevel = true;
		this.includeThread = true;
		this.includeName = true;
		this.name = name;
		if (out == null) {
			this.printStream = null;
		} else {
			// An autoflushing PrintStream with UTF-8 encoding. Naming the charset is why the
			// constructor declares UnsupportedEncodingException.
			this.printStream = new PrintStream(out, true, "UTF-8");
		}
		this.out = out;
	}

	public synchronized void log(int level, String s) {
		if (filterByLevel) {
			if (!isLevelEnabled(level)) {
				return;
			}
		}
		emit( level, s);
	}

	public synchronized void emit(int level, String s) {
		String prefix = null;
		if (includeName) {
			prefix = name;
		}
		String message = format2(level, prefix, s, includeThread);

		this.printStream.println(message);
		// Flushes before the listeners run, so a listener sees a line only after it has been
		// written to the stream.
		this.printStream.flush();

		Iterator i = listeners.iterator();
		while (i.hasNext()) {
			LogListener listener = (LogListener) i.next();
			listener.onMessage(this, message);
		}
	}

	public synchronized void log(int level, String s, Throwable e) {
		// Skips the level filter: with or without a throwable, the message goes straight to emit,
		// and a throwable is formatted and added on a new line.
		if (e == null) {
			emit(level, s);
		} else {
			emit(level, s + "\n" + ErrorLog.format(e));
		}
	}

	public static void printTo(PrintStream out, int level, String msg) {
		out.println(format2(level, null, msg, true));
	}

	public static String formatLine(int level, String appTag, String msg) {
		return format2(level, appTag, msg, true);
	}

	/**
	 * For thread 1 named main, no app name or version, tag "db" and level 3, the result is "[1
	 * main],db," followed by the dd-MMM-yyyy HH:mm:ss.SSS time, ":INFO:" and the message.
	 */
	public static String format2(int level, String appTag, String msg, boolean addThreadId) {

		StringBuffer messageBuffer = new StringBuffer(1024);

		if (addThreadId) {
			Thread currentThread = Thread.currentThread();
			messageBuffer.append("[");
			messageBuffer.append(currentThread.getId());
			messageBuffer.append(" ");
			messageBuffer.append(currentThread.getName());
			messageBuffer.append("]");
			messageBuffer.append(",");
		}
		if (appName != null) {
			messageBuffer.append("app=");
			messageBuffer.append(appName);
			messageBuffer.append(",");
		}
		if (appVersion != null) {
			messageBuffer.append("version=");
			messageBuffer.append(appVersion);
			messageBuffer.append(",");
		}
		if (appTag != null) {
			messageBuffer.append(appTag);
			messageBuffer.append(",");
		}
		Date now = Clock.now();
		// A new formatter is made on each call because SimpleDateFormat instances are not
		// thread-safe. It uses the default time zone and locale.
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss.SSS");
		String dateString = formatter.format(now);
		messageBuffer.append(dateString);
		messageBuffer.append(":");
		String levelName = levelName(level);
		messageBuffer.append(levelName);
		messageBuffer.append(":");
		messageBuffer.append(msg);
		String message = messageBuffer.toString();
		return message;
	}
	private static String levelName(int level) {
		switch (level) {
			case 0:
				return "AUTH";
			case 1:
				return "ERROR";
			case 2:
				return "WARN";
			case 3:
				return "INFO";
			case 4:
				return "IN";
			case 5:
				return "OUT";
			case 6:
				return "EXEC-TIME";
			case 7:
				return "NESTED";
			case 8:
				return "DEBUG";
			// Any value outside 0 to 8 gets the name UNKNOWN instead of failing.
			default:
				return "UNKNOWN";
		}
	}

	/**
	 * Starts as null, and while null the app= part is left out of every line; appVersion and the
	 * version= part work the same way.
	 */
	private static String appName = null;
	private static String appVersion = null;

}
