/*
 * Fetches named dictionaries from the server with a describe request that carries the name, a page
 * index and a page size taken from settings. One shared instance is created on first use and
 * registers itself as the Dictionary provider. setConnection must supply a session first, because
 * both request methods do nothing while it is null. getDictionary runs the call synchronously and
 * turns the reply into an item filter, while requestDictionaryDescription passes the reply to a
 * caller's handler.
 */
package app.upload;

import arc.mf.client.ServerClient.ExAuthenticationFailure;
import arc.mf.client.ServerClient.ExAuthenticationFailureAttemptsRemain;
import arc.mf.client.ServerClient.ExAuthenticationFailureLocked;
import arc.mf.client.ServerClient.ExAuthenticationFailureMultiFactorEnrolRequired;
import arc.mf.client.ServerClient.ExAuthenticationFailureZeroAttemptsRemain;
import arc.mf.client.ServerClient.ExAuthenticationPasswordExpired;
import arc.mf.client.ServerClient.ExLoginIdentityFailure;
import arc.mf.client.ServerClient.ExNoLicence;
import arc.mf.client.ServerClient.ExNotAuthorized;
import arc.mf.client.ServerClient.ExNotConnected;
import arc.mf.client.ServerClient.ExOutputMismatch;
import arc.mf.client.ServerClient.ExServer;

import java.util.List;

public class DictionaryService implements DictionaryProvider {

   /**
    * Lazily created by getInstance and kept for the life of the process.
    */
   private static DictionaryService instance;

   public static DictionaryService getInstance() {
      // Registration with Dictionary happens only inside this branch, so it occurs on the first
      // call and not again.
      if (instance == null) {
         instance = new DictionaryService();
         Dictionary.setProvider(instance);
      }

      return instance;
   }

   /**
    * Session used for every request; null until setConnection is called.
    */
   private ServerSession connection;

   public void setConnection(ServerSession c) {
      this.connection = c;
   }

   /**
    * Builds the same describe request as getDictionary, but adds an optional contains filter and a
    * caller-chosen idx, and delivers the result through the given handler.
    */
   public void requestDictionaryDescription(String dict, String contains,
         int idx, ResultHandler handler) throws ExAuthenticationFailure,
            ExAuthenticationFailureAttemptsRemain, ExAuthenticationFailureLocked,
            ExAuthenticationFailureMultiFactorEnrolRequired,
            ExAuthenticationFailureZeroAttemptsRemain,
            ExAuthenticationPasswordExpired, ExLoginIdentityFailure, ExNoLicence,
            ExNotAuthorized, ExNotConnected, ExOutputMismatch, ExServer {
      if (connection != null) {
         ServerCall call = connection.newRequest("asset.shareable.self.upload.dictionary.describe");
         final SettingsWriter args = new SettingsWriter();

         args.add("name", dict);

         // A null or blank filter sends no contains argument.
         if (!StringUtil.isBlank(contains)) {
            args.add("contains", contains);
         }

         args.addFlag("count", true);

         args.add("idx", idx);

         args.add("size", DataMoverSettings.getDictionarySize());

         call.execute(args.document());
         call.setCallback(handler);
         call.execute();
      }
   }

   /**
    * Always asks for the first page (idx 1) with counting on. Returns null when there is no
    * connection or when the reply has no dictionary element.
    */
   @Override
   public ItemFilter getDictionary(String dict)
         throws arc.mf.client.ServerClient.ExAuthenticationFailure,
         arc.mf.client.ServerClient.ExAuthenticationFailureAttemptsRemain,
         arc.mf.client.ServerClient.ExAuthenticationFailureLocked,
         arc.mf.client.ServerClient.ExAuthenticationFailureMultiFactorEnrolRequired,
         arc.mf.client.ServerClient.ExAuthenticationFailureZeroAttemptsRemain,
         arc.mf.client.ServerClient.ExAuthenticationPasswordExpired,
         arc.mf.client.ServerClient.ExLoginIdentityFailure,
         arc.mf.client.ServerClient.ExNoLicence,
         arc.mf.client.ServerClient.ExNotAuthorized,
         arc.mf.client.ServerClient.ExNotConnected,
         arc.mf.client.ServerClient.ExOutputMismatch,
         arc.mf.client.ServerClient.ExServer {
      if (connection != null) {
         ServerCall call = connection
               .newRequest("asset.shareable.self.upload.dictionary.describe");
         final SettingsWriter args = new SettingsWriter();

         args.add("name", dict);
         args.add("size", DataMoverSettings.getDictionarySize());
         args.addFlag("count", true);
         args.add("idx", 1);

         call.execute(args.document());

         XmlElement reply = call.execute();

         if (reply.hasChild("dictionary")) {
            ItemListFilter filter = new ItemListFilter(dict);

            // Each term element's text becomes one item, in reply order.
            List<String> terms = reply.listChildren("dictionary/term",
                  new DictionaryTermMapper(this));

            if (terms != null) {
               filter.setItems(terms);
            }

            // The cursor's remaining count is stored as the filter index, with 0 when it is
            // absent; the long is cast to int.
            XmlElement cursor = reply.getChild("dictionary/cursor");
            if (cursor != null) {
               filter.setIndex((int) cursor.longValue("remaining", 0L));
            }

            return filter;
         }
      }

      return null;
   }

   /**
    * The no-argument form never supplies a dictionary.
    */
   @Override
   public ItemFilter getDictionary() {
      return null;
   }

}
