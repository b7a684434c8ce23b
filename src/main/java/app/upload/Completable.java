/*
 * Declares one method, complete, for types that can be told to finish.
 */
package app.upload;

public interface Completable {

    public void complete();    
}
