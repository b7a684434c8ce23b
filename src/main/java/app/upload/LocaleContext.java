/*
 * Gives each thread its own Locale through a ThreadLocal, and falls back to the JVM default when
 * the current thread has none set.
 */
package app.upload;

import java.util.Locale;

public class LocaleContext {

	public static ThreadLocal localeHolder;
	static {
		localeHolder = new ThreadLocal();
	}

	public static Locale getLocale() {
		Locale l = (Locale) localeHolder.get();
		if (l == null) {
			l = Locale.getDefault();
		}
		return l;
	}

}
