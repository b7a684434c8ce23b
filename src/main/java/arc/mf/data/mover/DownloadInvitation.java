/*
 * Holds the download file-conflict options, each with an integer code.
 */
package arc.mf.data.mover;

import app.upload.Library;

import java.util.HashMap;
import java.util.Map;

public class DownloadInvitation extends Library {

	
	
	public enum FileConflictResolutionOption {
		SKIP(1), OVERWRITE(2), RENAME(3);

		private int code;

		private FileConflictResolutionOption(int code) {
			this.code = code;
		}

		public int code() {
			return code;
		}

		private static Map code_map = new HashMap<Integer, FileConflictResolutionOption>();
		static {
			for (FileConflictResolutionOption r : FileConflictResolutionOption.values()) {
				code_map.put(r.code, r);
			}
		}

		/**
		 * Looks the code up in code_map; a code outside 1 to 3, such as 0, returns null.
		 */
		public static FileConflictResolutionOption valueOf(int code) {
			return (FileConflictResolutionOption) code_map.get(code);
		}
	}
	
}
