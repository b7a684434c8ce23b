/*
 * Base class for nodes of a listing tree. Each entry keeps its path, id, byte total, owning
 * progress tree and a list of child entries, and offers name, size and child text as JavaFX string
 * properties for display. The constructor takes the name from the last path segment after "/" and
 * the size from the formatted byte total. Completion listeners are held in a list and called in
 * order by notifyListeners. The busy and progress hooks do nothing here, so subclasses can
 * override them.
 */
package app.upload;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public abstract class ListingEntry {
   private String path;
   private long totalBytes;
   private long id;
   private ProgressGroup tree;
   private List children = new LinkedList();
   private StringProperty nameProp;
   private StringProperty sizeProp;
   private StringProperty childProp;
   /**
    * Stays 0 until setKind is called; AssetIdCollector branches on the values 1 and 3.
    */
   private int kind;
   private List listeners = new LinkedList();

   public ListingEntry(ProgressGroup tree, String path, long id, long totalBytes) {
      this.tree = tree;
      this.path = path;
      this.id = id;
      this.totalBytes = totalBytes;
      this.setName(PathUtil.leafName(this.path, "/"));
      // Zero and negative totals show as an empty size rather than a formatted number, for example
      // 0 bytes gives "".
      if (this.totalBytes > 0L) {
         this.setSize(ByteFormatter.format(this.totalBytes));
      } else {
         this.setSize("");
      }

      // Child text starts empty; subclasses change it through the protected setChild.
      this.setChild("");
   }

   public void addChild(ListingEntry child) {
      this.children.add(child);
   }

   public String getPath() {
      return this.path;
   }

   public ProgressGroup getTree() {
      return this.tree;
   }

   public List getChildren() {
      return this.children;
   }

   public long getTotalBytes() {
      return this.totalBytes;
   }

   public int getKind() {
      return this.kind;
   }

   public void setKind(int kind) {
      this.kind = kind;
   }

   public long getId() {
      return this.id;
   }

   public synchronized void addListener(CompletionListener listener) {
      this.listeners.add(listener);
   }

   public void notifyListeners() {
      Iterator iterator = this.listeners.iterator();

      while(iterator.hasNext()) {
         CompletionListener listener = (CompletionListener)iterator.next();
         listener.onComplete();
      }

   }

   private void setName(String name) {
      this.nameProperty().set(name);
   }

   public StringProperty nameProperty() {
      // Properties are created on first access, which already happens in the constructor for all
      // three, with this entry as the bean and "name", "size" or "child" as the property name.
      if (this.nameProp == null) {
         this.nameProp = new SimpleStringProperty(this, "name");
      }

      return this.nameProp;
   }

   private void setSize(String size) {
      this.sizeProperty().set(size);
   }

   public StringProperty sizeProperty() {
      if (this.sizeProp == null) {
         this.sizeProp = new SimpleStringProperty(this, "size");
      }

      return this.sizeProp;
   }

   protected void setChild(String child) {
      this.childProperty().set(child);
   }

   public StringProperty childProperty() {
      if (this.childProp == null) {
         this.childProp = new SimpleStringProperty(this, "child");
      }

      return this.childProp;
   }

   public void onBusyChanged(boolean busy) {
   }

   public void onProgress(long first, long second, long third) {
   }

   public void onBusy(boolean busy) {
   }
}
