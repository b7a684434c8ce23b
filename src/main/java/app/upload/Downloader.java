/*
 * Checks that the transfer options name exactly one destination directory, and extends it with the
 * share's own target subdirectory when there is one. It then prints a size summary, records a
 * download journal and launches the asset download task with that journal. Any throwable, checked
 * or not, reaches the caller unchanged through rethrow.
 */
package app.upload;

import java.io.File;

public class Downloader {

   public static void download(final ShareManifest share,
         ServerSession connection, String entryId, TransferOptions options) {

      try {

         // Zero paths or several paths are rejected; for example, two paths give the message
         // ending "Found: 2".
         if (ListUtils.sizeOf(options.includes) != 1) {
            throw new Exception("Downloading requires only one target. Found: "
                  + ListUtils.sizeOf(options.includes));
         }

         String targetDirectory = (String) options.includes.get(0);

         File target = new File(targetDirectory);

         // A missing destination ends the process with status 1 unless this is a dry run, in which
         // case the directory is created.
         if (!target.exists()) {
            if (!options.dryRun) {
               System.err.println(
                     "Error: destination directory not found: " + target.getAbsolutePath());
               System.exit(1);
            }
            
            if (!target.exists()) {
               target.mkdirs();
            }
         }

         // The share's target directory is appended under the destination path and created if it
         // does not exist.
         if (share.hasTargetDir()) {
            
            targetDirectory = targetDirectory + File.separator
                  + share.resolveTargetDir();
            
            target = new File(targetDirectory);
            
            if (!target.exists()) {
               target.mkdirs();
            }
         }
         
         System.out.println("Downloading: [" + share.getFileCount() + " file(s), "
               + SizeFormat.formatBytes(share.getTotalSize())
               + "] to: " + targetDirectory);
         System.out.println();
            
         // The journal gets the absolute path of the final directory, the conflict policy, and the
         // share's file count and total size.
         DownloadJournal download = TransferHistory.createDownload(
            connection.getConfig(), share, entryId, target.getAbsolutePath(),
            options.conflictResolution, share.getFileCount(),
            share.getTotalSize());
            
            AssetDownloadTask.launch(connection, download);      
      } catch (Throwable t) {
         throw rethrow(t);
      }

   }

   // Rethrows any throwable, checked or not, without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

}
