/*
 * Implements Map by forwarding every call to a BoundedLinkedMap sized at construction, and can
 * pass key/value pairs on to registered PairConsumer listeners.
 */
package arc.utils;

import app.upload.BoundedLinkedMap;
import app.upload.PairConsumer;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
*  A Map that delegates to another map and can notify listeners of entries.
*/

public class LRUCache implements Map{

  private BoundedLinkedMap delegate;

  private int listenerCount;

  private Vector listeners;

  /**
   * Holds at most maxSize entries; the eldest goes to the listeners when one more is put.
   */
  public LRUCache(int maxSize){
    // The bounded map receives this instance, which gives it a reference through which it can
    // reach notifyListeners.
    delegate = new BoundedLinkedMap(maxSize, this);
  }

  @Override
  public String toString(){
    return delegate.toString();
  }

  @Override
  public void clear(){
    delegate.clear();
  }

  @Override
  public boolean containsKey(Object key){
    return delegate.containsKey(key);
  }

  @Override
  public boolean containsValue(Object value){
    return delegate.containsValue(value);
  }

  @Override
  public Set entrySet(){
    return delegate.entrySet();
  }

  @Override
  public Object get(Object key){
    return delegate.get(key);
  }

  @Override
  public boolean isEmpty(){
    return delegate.isEmpty();
  }

  @Override
  public Set keySet(){
    return delegate.keySet();
  }

  @Override
  public Object put(Object key,Object value){
    // Goes straight to the delegate, so any size bound is applied there, not here.
    return delegate.put(key,value);
  }

  @Override
  public void putAll(Map m){
    delegate.putAll(m);
  }

  @Override
  public Object remove(Object key){
    return delegate.remove(key);
  }

  @Override
  public int size(){
    return delegate.size();
  }

  @Override
  public Collection values(){
    return delegate.values();
  }

  public void notifyListeners(Object key,Object value){
    // The count check returns before the listener Vector is touched, so with no listeners nothing
    // else runs.
    if(listenerCount==0)return;
    for(int i=0;i<listeners.size();++i){
      ((PairConsumer)listeners.get(i)).accept(key,value);
    }
  }


  /**
   * A single static map shared by every caller in the program, independent of any LRUCache
   * instance and of its size bound.
   */
  public static Map cache = new HashMap();
}
