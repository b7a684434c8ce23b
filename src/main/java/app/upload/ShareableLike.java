/*
 * Marker interface with no methods; ShareableView implements it.
 */
package app.upload;

public interface ShareableLike {

}
