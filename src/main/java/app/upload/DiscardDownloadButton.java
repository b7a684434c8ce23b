/*
 * Sized icon pane that asks its download view to discard the download record when clicked.
 */
package app.upload;

class DiscardDownloadButton extends SizedPane {

    final DownloadView view;

    DiscardDownloadButton(DownloadView view, int size) {
        super(size);
        this.view = view;
    }

    @Override
    public void onClick() {
        view.onDiscardClicked();
    }
}
