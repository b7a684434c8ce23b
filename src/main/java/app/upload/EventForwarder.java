package app.upload;

/**
 * The EventForwarder is responsible for forwarding transfer callbacks onto the
 * application global {@link TransferReports}.
 */
public class EventForwarder
      implements TransferListener3 {

   final TransferOptions config;

   public EventForwarder (TransferOptions config) {
      super();
      this.config = config;
   }

   @Override
   public void onTransfer (TransferTask task) {
      // Each transfer is registered together with the options given at construction.
      TransferReports.register (task, config);
   }

}
