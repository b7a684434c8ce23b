/*
 * A process-wide listener list and id counter. nextId hands out 0, 1, 2 and so on, unique across
 * threads. fireEvent calls each listener in the order it was added, on the caller's thread.
 */
package app.upload;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicLong;

public class TransferEvents {
    
    private static AtomicLong counter = new AtomicLong();
    private static LinkedList listeners = new LinkedList();
    
    protected static long nextId() {
        return counter.getAndIncrement();
    }
    
    public static void addListener(TransferListener3 listener) {
        listeners.add(listener);
    }
    
    public static void fireEvent(TransferTask event) {
        for (TransferListener3 listener : (LinkedList<TransferListener3>)listeners) {
            listener.onTransfer(event);
        }
    }

}
