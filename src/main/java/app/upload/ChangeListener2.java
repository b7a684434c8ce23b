/*
 * Callback with no arguments that AssetIdCollector calls when its progress tree completes.
 */
package app.upload;

public interface ChangeListener2 {
    void onChanged();
}
