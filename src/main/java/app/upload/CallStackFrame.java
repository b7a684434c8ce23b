/*
 * Describes one named step with a detail object and a millisecond timestamp, printed as the
 * timestamp's date plus how many seconds ago it was.
 */
package app.upload;

import arc.utils.DateTime;

import java.text.NumberFormat;
import java.util.Date;

class CallStackFrame {
	private String name;
	private Object detail;
	private long timestamp;

	public String getName() {
		return name;
	}

	public Object getDetail() {
		return detail;
	}

	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public String toString() {
		return describe(Clock.millis());
	}

	public String describe(long ts) {
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(3);
		// Turns the millisecond gap into seconds, shown with up to three decimals: a frame 1500 ms
		// old prints "1.5 sec(s) ago".
		double elapsed = ((double) (ts - this.getTimestamp())) / 1000.0f;
		return DateTime.formatDate(new Date(this.getTimestamp()), true) + " [" + nf.format(elapsed) + " sec(s) ago]: " + this.getName() + ": " + this.getDetail();
	}

}
