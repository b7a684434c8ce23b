/*
 * Keeps the file items of one field definition together with their row nodes and a running count,
 * and checks that count against the definition's occurrence limits. add records an item and its
 * node only in this group's own lists. remove2 also removes the item from the shared items list
 * and the node from the container. After the count changes, refreshEntries makes the EntryRow of
 * every recorded entry work out its buttons again.
 */
package app.upload;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.layout.VBox;

public class EntryGroup {
   private FieldDefinition model;
   private List items;
   private VBox container;
   private List entryList = new ArrayList();
   private List nodeList = new ArrayList();
   private int count = 0;

   public EntryGroup(FieldDefinition model, List items, VBox container) {
      this.model = model;
      this.items = items;
      this.container = container;
   }

   public int getMin() {
      return this.model.getMaxOccurs();
   }

   public int getMax() {
      return this.model.getMinOccurs();
   }

   public void add(FileItem item, Node node, boolean add) {
      this.entryList.add(item);
      this.nodeList.add(node);
      ++this.count;
   }

   public void remove2(FileItem value, Node node) {
      this.entryList.remove(value);
      this.nodeList.remove(node);
      this.items.remove(value);
      this.container.getChildren().remove(node);
      --this.count;
   }

   public int getCount() {
      return this.count;
   }

   public boolean isWithinRange() {
      // Both bounds are inclusive: with limits of 1 and 3, counts 1 through 3 pass.
      return this.model.getMinOccurs() <= this.count && this.model.getMaxOccurs() >= this.count;
   }

   public void refreshEntries() {
      Iterator entryIterator = this.entryList.iterator();

      while(entryIterator.hasNext()) {
         FileItem entry = (FileItem)entryIterator.next();
         EntryRow details = entry.getDetails();
         details.showButtons();
      }

   }
}
