/*
 * Icon pane that, when clicked, starts an asynchronous export of the upload view's session record
 * through RecordExporter.
 */
package app.upload;

class ExportUploadButton extends HeightLimitedPane {

    final UploadView view;

    ExportUploadButton(UploadView view, int size) {
        super(size);
        this.view = view;
    }

    @Override
    public void onClick() {
        RecordExporter.exportAsync(view.task);
    }
}
