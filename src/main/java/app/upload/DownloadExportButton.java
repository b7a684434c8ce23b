/*
 * Icon pane that, when clicked, starts an asynchronous export of the view's download record
 * through RecordExporter.
 */
package app.upload;

class DownloadExportButton extends HeightLimitedPane {

    final DownloadView view;

    DownloadExportButton(DownloadView view, int size) {
        super(size);
        this.view = view;
    }

    @Override
    public void onClick() {
        RecordExporter.exportAsync(view.task);
    }
}
