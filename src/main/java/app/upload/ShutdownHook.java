/*
 * Runs at JVM exit in keep-going or watching mode. It turns watching off, then deletes the upload
 * history only when the uploader's byte totals show the job complete; otherwise it only reports
 * that the upload is incomplete.
 */
package app.upload;

import java.io.IOException;

class ShutdownHook extends Thread{
    final Uploader uploader;
    ShutdownHook(Uploader uploader){
        this.uploader=uploader;
    }
    @Override
    public void run(){
        uploader.transfer.setWatching(false);
        if(uploader.isComplete()){
            System.out.println("\nUpload operation is completed. Deleting history...");
            try {
                uploader.transfer.getSpec().delete();
            } catch (IOException ex) {
                System.out.println("Fail to delete upload history. "+ex);
            }
        }else{
            System.out.println("\nUpload operation is incomplete.");
        }   
    }
}
