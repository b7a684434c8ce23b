/*
 * Collects the set of ids under a progress tree by combining entries already in the tree with
 * server listings fetched page by page, and passes the tree's completion on to change listeners.
 * attach must run before collectIds without an entry and before the counter getters, because they
 * all read the tree field, which is null until then. collectIds walks the tree recursively. Where
 * a branch's contents come from the server, it calls listChildIds, which queries EntryQuery and
 * recurses into directory entries. onComplete, registered on the tree by attach, calls onChanged
 * on every ChangeListener2 added through addListener.
 */
package app.upload;

import arc.mf.client.ServerClient;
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

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AssetIdCollector implements CompletionListener {
    private ProgressGroup tree;
    /**
     * getEntries returns this same map object, so callers share it with this collector.
     */
    private Map entries = new HashMap();
    /**
     * Change listeners, called by fireListeners in the order they were added.
     */
    private List listeners = new LinkedList();

    public void attach(ProgressGroup tree) {
        this.tree = tree;
        // Registering here is what makes the tree call onComplete on this collector.
        this.tree.addListener(this);
    }

    public boolean hasTree() {
        return this.tree != null;
    }

    public ProgressGroup getTree() {
        return this.tree;
    }

    public Map getEntries() {
        return this.entries;
    }

    /**
     * These counter getters and isAtEnd read straight from the attached tree, so they throw
     * NullPointerException before attach.
     */
    public long getTotal() {
        return this.tree.getDone();
    }

    public long getPosition() {
        return this.tree.getFirstDone();
    }

    public long getLength() {
        return this.tree.getSecondDone();
    }

    public boolean isAtEnd() {
        // True only when both counters have reached their totals, for example first 3 of 3 and
        // second 10 of 10; 3 of 3 with 9 of 10 gives false.
        return this.tree.getFirstDone() == this.tree.getFirstTotal() && this.tree.getSecondDone() == this.tree.getSecondTotal();
    }

    public Set collectIds(ServerSession session) throws ServerClient.ExAuthenticationFailure, ServerClient.ExAuthenticationFailureAttemptsRemain, ServerClient.ExAuthenticationFailureLocked, ServerClient.ExAuthenticationFailureMultiFactorEnrolRequired, ServerClient.ExAuthenticationFailureZeroAttemptsRemain, ServerClient.ExAuthenticationPasswordExpired, ServerClient.ExLoginIdentityFailure, ServerClient.ExNoLicence, ServerClient.ExNotAuthorized, ServerClient.ExNotConnected, ServerClient.ExOutputMismatch, ServerClient.ExServer {
        // The root tree is passed as a ListingEntry, so the walk starts at the top group.
        return this.collectIds(session, this.tree);
    }

    /**
     * Chooses how to gather ids from the entry's class and kind. A ProgressItem contributes only
     * its own id, and only when its kind is 1, with no server call. Any other entry of kind 1 adds
     * its nonzero id plus everything the server lists beneath it. Kind 3 gives an empty set. Every
     * other entry is handled as a group: its loaded children are walked, and if the group is
     * selected the server is asked for the rest.
     */
    public Set collectIds(ServerSession session, ListingEntry entry) throws ServerClient.ExAuthenticationFailure, ServerClient.ExAuthenticationFailureAttemptsRemain, ServerClient.ExAuthenticationFailureLocked, ServerClient.ExAuthenticationFailureMultiFactorEnrolRequired, ServerClient.ExAuthenticationFailureZeroAttemptsRemain, ServerClient.ExAuthenticationPasswordExpired, ServerClient.ExLoginIdentityFailure, ServerClient.ExNoLicence, ServerClient.ExNotAuthorized, ServerClient.ExNotConnected, ServerClient.ExOutputMismatch, ServerClient.ExServer {
        HashSet ids = new HashSet();
        Iterator iterator;
        if (entry instanceof ProgressItem) {
            if (entry.getKind() == 1) {
                ids.add(entry.getId());
            }

            return ids;
        } else if (entry.getKind() == 1) {
            // A zero id is never added, but the server is still asked for entries under it.
            if (entry.getId() != 0L) {
                ids.add(entry.getId());
            }

            // Passing a null exclusion set keeps every id the server lists.
            List childIds = this.listChildIds(session, entry.getId(), (Set)null);
            ids.addAll(childIds);
            return ids;
        } else if (entry.getKind() == 3) {
            return ids;
        } else {
            if (entry.getId() != 0L) {
                ids.add(entry.getId());
            }

            HashSet knownIds = new HashSet();
            List children = entry.getChildren();
            iterator = children.iterator();

            while(iterator.hasNext()) {
                ListingEntry child = (ListingEntry)iterator.next();
                // Children already in the tree are recorded so the server listing below can skip
                // them and their subtrees, which the recursive call already covers.
                knownIds.add(child.getId());
                ids.addAll(this.collectIds(session, child));
            }

            // Any entry that reaches this branch must be a ProgressGroup, or the cast throws
            // ClassCastException.
            if (((ProgressGroup)entry).isSelected()) {
                // Example: selected group 10 has loaded child 11, and the server lists 11 and
                // directory 12 holding 13. The result holds 10, whatever collectIds gives for 11,
                // then 12 and 13; 11 is excluded here, so it is not listed a second time.
                List remainingIds = this.listChildIds(session, entry.getId(), knownIds);
                ids.addAll(remainingIds);
            }

            return ids;
        }
    }

    // Pages through the entries below the parent, recursing into directories and skipping excluded ids.
    public List listChildIds(ServerSession session, long parentId, Set excluded) throws ServerClient.ExAuthenticationFailure, ServerClient.ExAuthenticationFailureAttemptsRemain, ServerClient.ExAuthenticationFailureLocked, ServerClient.ExAuthenticationFailureMultiFactorEnrolRequired, ServerClient.ExAuthenticationFailureZeroAttemptsRemain, ServerClient.ExAuthenticationPasswordExpired, ServerClient.ExLoginIdentityFailure, ServerClient.ExNoLicence, ServerClient.ExNotAuthorized, ServerClient.ExNotConnected, ServerClient.ExOutputMismatch, ServerClient.ExServer {
        LinkedList ids = new LinkedList();
        boolean complete = false;
        // Paging starts at cursor 0, and each reply supplies the cursor for the next request in
        // cursor/to.
        long cursor = 0L;

        while(!complete) {
            XmlElement reply = EntryQuery.listEntriesAfter(session, parentId, cursor);
            cursor = reply.getLong("cursor/to");
            // The loop stops after the page whose reply has complete set to true.
            complete = reply.getBoolean("complete");
            List entries = reply.getElements("entry");
            // A reply with no entry list ends the listing early and returns the ids gathered so
            // far, even if complete was false.
            if (entries == null) {
                return ids;
            }

            Iterator iterator = entries.iterator();

            while(iterator.hasNext()) {
                XmlElement item = (XmlElement)iterator.next();
                // The id attribute must parse as a long, or NumberFormatException propagates to
                // the caller.
                long id = Long.parseLong(item.getAttribute("id"));
                // The same exclusion set is passed into each recursive call, so an excluded id is
                // skipped at any depth, together with everything below it on the server.
                if (excluded == null || !excluded.contains(id)) {
                    ids.add(id);
                    String type = item.getAttribute("type");
                    if (type.equals("directory")) {
                        // Directory ids are added before their contents, so the list is in
                        // depth-first order and may hold duplicates; collectIds folds it into a
                        // set.
                        List childIds = this.listChildIds(session, id, excluded);
                        ids.addAll(childIds);
                    }
                }
            }
        }

        return ids;
    }

    public void fireListeners() {
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            ChangeListener2 listener = (ChangeListener2)iterator.next();
            // Listeners are called one after another on the thread that triggered completion.
            listener.onChanged();
        }

    }

    public synchronized void addListener(ChangeListener2 listener) {
        this.listeners.add(listener);
    }

    @Override
    public void onComplete() {
        // Called by the attached tree, since attach registered this collector on it.
        this.fireListeners();
    }
}
