/*
 * Splits a string at every place a literal separator occurs, giving a list of parts, and can keep
 * each separator as its own element.
 */
package app.upload;

import java.util.ArrayList;
import java.util.List;

public class StringSplitter {

	public StringSplitter(String s, String separator) {
		this(s, separator, false);
	}

	public StringSplitter(String s, String separator, boolean keepSeparators) {
		this.parts = new ArrayList();
		int indx = 0;
		// A leading separator adds no empty part, but with keepSeparators it is kept as the first
		// element. For ",a,,b," split on ",", the parts are a, an empty string, and b.
		if (s.startsWith(separator)) {
			indx = separator.length();
			if (keepSeparators) {
				this.parts.add(separator);
			}
		}
		int nextIndx = s.indexOf(separator, indx);
		while (nextIndx != -1) {
			this.parts.add(s.substring(indx, nextIndx));
			if (keepSeparators) {
				this.parts.add(separator);
			}
			indx = nextIndx + separator.length();
			nextIndx = s.indexOf(separator, indx);
		}
		// Text after the last separator becomes the final part. A trailing separator adds no empty
		// part.
		if (indx < s.length()) {
			this.parts.add(s.substring(indx));
		}
		this.cursor = 0;
	}

	public List getParts() {
		return this.parts;
	}

	private List parts;
	private int cursor;
}
