/*
 * Maps each Transport ordinal to a case number: HTTPS to 1, HTTP to 2 and any other constant to 0.
 * Each NoSuchFieldError is caught so the class still loads.
 */
package app.upload;

import arc.mf.data.mover.server.Transport;

public class TransportSwitchMap {
   public static final int[] $SwitchMap$arc$mf$data$mover$server$Transport = new int[Transport.values().length];

   static {
      try {
         $SwitchMap$arc$mf$data$mover$server$Transport[Transport.HTTPS.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$arc$mf$data$mover$server$Transport[Transport.HTTP.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
   }
}
