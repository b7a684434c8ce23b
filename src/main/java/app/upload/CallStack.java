/*
 * Holds a stack of CallStackFrame objects and prints them newest first, one per line, with each
 * older frame after "called by:". Printing works on a copy of the frames taken while holding the
 * object's lock.
 */
package app.upload;

import java.util.Iterator;
import java.util.Stack;

public class CallStack {

	private Stack frames = new Stack();

	/**
	 * Returns null instead of an empty stack when no frames are held, and appendTo then prints
	 * nothing.
	 */
	private synchronized Stack copyFrames() {
		if (frames.isEmpty()) {
			return null;
		}
		Stack copy = new Stack();
		Iterator iter = frames.iterator();
		while (iter.hasNext()) {
			CallStackFrame frame = (CallStackFrame) iter.next();
			copy.push(frame);
		}
		return copy;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(512);
		this.appendTo(sb);
		return sb.toString();
	}

	public void appendTo(StringBuffer sb) {
		Stack frames = copyFrames();
		if (frames == null) return;
		// add elems iterating backwards using all elements
		boolean isFirstLine = true;
		// Walks from the last frame pushed down to the first one, so the first line shows the most
		// recent frame.
		for (int i = frames.size() - 1; i >= 0; i--) {
			CallStackFrame frame = (CallStackFrame) frames.get(i);
			if (isFirstLine) {
				sb.append("            ");
				isFirstLine = false;
			} else {
				sb.append("\n  called by: ");
			}
			sb.append(frame.toString());
		}
	}

}
