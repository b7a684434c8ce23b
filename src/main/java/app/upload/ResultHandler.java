/*
 * Callback that receives a service reply with its output target and answers with a boolean for
 * each error it is given.
 */
package app.upload;

public interface ResultHandler {
   void onResult(XmlElement reply, OutputTarget target);

   boolean handleError(Throwable error);
}
