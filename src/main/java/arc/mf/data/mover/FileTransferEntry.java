/*
 * Row model for a file transfer table. Its string properties feed the columns, and entries sort by
 * their numeric shareable index. It also defines integrity check status and type enums; each
 * constant has an integer code, and a static map turns a code back into its constant.
 */
package arc.mf.data.mover;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;

public class FileTransferEntry implements Comparable {
	private Long shareableIndex;
	private StringProperty shareableIndexText;
	private StringProperty fileName;
	private StringProperty localPath;
	private StringProperty fileSize;
	private StringProperty progress;
	private StringProperty checkSumStatus;
	private StringProperty completionTime;
	private StringProperty note;
	
	/**
	 * Long.compareTo gives ascending order by index. A null index on this entry, or on the other
	 * one passed in, throws NullPointerException.
	 */
	public int compareByShareableIndex(FileTransferEntry other) {
		return this.getShareableIndex().compareTo(other.getShareableIndex());
	}
   	/**
   	 * Returns the text form, not the Long, so a column bound here displays text while sorting
   	 * still uses the numeric index.
   	 */
   	public ObservableValue shareableIndexProperty() {
		return shareableIndexText;
	}
	
	public ObservableValue fileNameProperty() {
		return fileName;
	}

	public ObservableValue localPathProperty() {
		return localPath;
	}

	public ObservableValue fileSizeProperty() {
		return fileSize;
	}

	public ObservableValue progressProperty() {
		return progress;
	}

	public ObservableValue checkSumStatusProperty() {
		return checkSumStatus;
	}

	public ObservableValue completionTimeProperty() {
		return completionTime;
	}

	public ObservableValue noteProperty() {
		return note;
	}
	
	public Long getShareableIndex() {
		return shareableIndex;
	}
	
	@Override
	public int compareTo(Object o) {
		// An argument that is not a FileTransferEntry throws ClassCastException.
		return compareByShareableIndex((FileTransferEntry) o);
	}
		
	public enum IntegrityCheckStatus {
		UNKNOWN(0), PASS(1), FAIL(2);

		private int code;

		private IntegrityCheckStatus(int code) {
			this.code = code;
		}

		public int code() {
			return code;
		}

		private static Map code_map = new HashMap<Integer, IntegrityCheckStatus>();
		static {
			for (IntegrityCheckStatus r : IntegrityCheckStatus.values()) {
				code_map.put(r.code, r);
			}
		}

		/**
		 * Looks the code up in code_map; an unknown code, such as 3, returns null. This overloads
		 * the enum's built-in valueOf(String).
		 */
		public static IntegrityCheckStatus valueOf(int code) {
			return (IntegrityCheckStatus) code_map.get(code);
		}
	}
	
	public enum IntegrityCheckType {

		NONE(0), CHECKSUM(1), SIZE_COMPARISON(2);

		private int code;

		private IntegrityCheckType(int code) {
			this.code = code;
		}

		public int code() {
			return code;
		}

		private static Map code_map = new HashMap<Integer, IntegrityCheckType>();
		static {
			for (IntegrityCheckType r : IntegrityCheckType.values()) {
				code_map.put(r.code, r);
			}
		}

		/**
		 * Works like the status lookup: any code other than 0, 1 or 2 returns null.
		 */
		public static IntegrityCheckType valueOf(int code) {
			return (IntegrityCheckType) code_map.get(code);
		}

	}

	
}
