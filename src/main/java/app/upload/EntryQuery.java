/*
 * Builds and runs server requests for share listings: listEntries and listEntriesAfter page
 * through the entries of a collection, and describeRoot describes the shared root collection. The
 * list methods put their options in a SettingsWriter named args before executing. The reply
 * element is returned as it comes, and the client's authentication, licence, connection and server
 * exceptions pass through to the caller.
 */
package app.upload;

import arc.mf.client.ServerClient;

public class EntryQuery {
	
	public static XmlElement listEntries(
			ServerSession server,
			ListingEntry entry,
			long size,
			Allowance allowance) 
		throws 
			ServerClient.ExAuthenticationFailure, 
			ServerClient.ExAuthenticationFailureAttemptsRemain, 
			ServerClient.ExAuthenticationFailureLocked, 
			ServerClient.ExAuthenticationFailureMultiFactorEnrolRequired, 
			ServerClient.ExAuthenticationFailureZeroAttemptsRemain, 
			ServerClient.ExAuthenticationPasswordExpired, 
			ServerClient.ExLoginIdentityFailure, 
			ServerClient.ExNoLicence, 
			ServerClient.ExNotAuthorized, 
			ServerClient.ExNotConnected, 
			ServerClient.ExOutputMismatch, 
			ServerClient.ExServer {

		ServerCall call = 
			server.newRequest("asset.shareable.self.download.entry.list");
		
		SettingsWriter args = new SettingsWriter("args");
		// page window
		args.put("size", size);;
				
		// The allowance flag picks one half of the listing: true asks for sub-collections only and
		// false for non-collection entries, which is how AssetTreeItem lists folders before it
		// fills a page with files.
		if(allowance.isAllowed())
			args.put("include", "collections");
		else
			args.put("include", "non-collections");
		// compulsory
		long cid = entry.getId();
		if(cid > 0)
			args.put("cid", cid);
		// optional cursor
		long to = allowance.getRemaining();
		// The allowance's remaining value serves as the cursor position: a value above zero lists
		// entries after it, while zero, as in new Allowance(true, 0), starts from the first entry.
		if(to > 0)
			args.put("after", to);
		
		call.setOptions(args.document());

		return call.execute();
	}
	
	public static XmlElement describeRoot(ServerSession server) 
			throws 
				ServerClient.ExAuthenticationFailure, 
				ServerClient.ExAuthenticationFailureAttemptsRemain, 
				ServerClient.ExAuthenticationFailureLocked, 
				ServerClient.ExAuthenticationFailureMultiFactorEnrolRequired, 
				ServerClient.ExAuthenticationFailureZeroAttemptsRemain, 
				ServerClient.ExAuthenticationPasswordExpired, 
				ServerClient.ExLoginIdentityFailure, 
				ServerClient.ExNoLicence, 
				ServerClient.ExNotAuthorized, 
				ServerClient.ExNotConnected, 
				ServerClient.ExOutputMismatch, 
				ServerClient.ExServer {
		
		// get root children
		ServerCall call = 
			server.newRequest("asset.shareable.self.collection.root.describe");
		return call.execute();		
	}

	/**
	 * List a page of 100 entries.
	 * 
	 * @param server
	 * @param cid
	 * @param to
	 * @return
	 */
	public static XmlElement listEntriesAfter(
			ServerSession server,
			long cid,
			long to) 
			throws 
				ServerClient.ExAuthenticationFailure, 
				ServerClient.ExAuthenticationFailureAttemptsRemain, 
				ServerClient.ExAuthenticationFailureLocked, 
				ServerClient.ExAuthenticationFailureMultiFactorEnrolRequired, 
				ServerClient.ExAuthenticationFailureZeroAttemptsRemain, 
				ServerClient.ExAuthenticationPasswordExpired, 
				ServerClient.ExLoginIdentityFailure, 
				ServerClient.ExNoLicence, 
				ServerClient.ExNotAuthorized, 
				ServerClient.ExNotConnected, 
				ServerClient.ExOutputMismatch, 
				ServerClient.ExServer {
		
		ServerCall call = 
			server.newRequest("asset.shareable.self.download.entry.list");
		
		SettingsWriter args = new SettingsWriter("args");
		// Unlike listEntries, this sends no include option and a fixed size of 100. A cid or to of
		// zero or less leaves that argument out of the request.
		if(cid > 0)
			args.put("cid", cid);
		if(to > 0)
			args.put("after", to);
		args.put("size", 100L);
		call.setOptions(args.document());
		
		return call.execute();		
	}
}
