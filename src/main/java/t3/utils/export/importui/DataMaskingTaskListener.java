/*
 * Reacts to the end of a document fetch for a CollectionImportTab. On success it builds a field
 * schema from the fetched documents and seeds the masking panel's model if none is set yet. It
 * then normalizes and formats the documents into the preview panel on the UI thread. Cancellation
 * clears the preview and failure shows the exception message; each UI update first checks that the
 * preview panel is still alive.
 */
package t3.utils.export.importui;

import java.util.List;
import java.util.stream.Collectors;

import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingModel;
import t3.tasks.DocumentNormalizer;
import t3.utils.SchemaAnalyzer;
import app.utils.document.Document2;
import t3.utils.retrieval.DocumentFormatting;
import t3.utils.retrieval.tasks.core.DocumentFetchTask;
import t3.utils.retrieval.tasks.events.TaskEvent;
import t3.utils.retrieval.tasks.events.TaskEventListener;
import t3.utils.sqlexport.schema.FieldSchema;
import t3.utils.widgets.PaintUtil;

class DataMaskingTaskListener implements TaskEventListener {
    final CollectionImportTab tab;
    final DocumentFetchTask fetchTask;
    DataMaskingTaskListener (final CollectionImportTab tab, final DocumentFetchTask fetchTask) {
        this.tab = tab;
        this.fetchTask = fetchTask;
    }

    @Override
    public void taskCompleted (final TaskEvent evt) {
        final DocumentFormatting formatting = new DocumentFormatting();
        final List<Document2> data = fetchTask.getDocuments();
        // Schema analysis runs on the calling thread over the raw documents, before the async
        // block normalizes that same list in place.
        final FieldSchema schema = SchemaAnalyzer.analyze(tab.schemaSource, data, true, true, true);
        // Only the first completed fetch sets the model, so a masking configuration built earlier
        // is kept on later fetches.
        if (tab.maskingPanel.getModel() == null) {
            tab.maskingPanel.setModel(new DataMaskingModel(schema));
        }
        PaintUtil.asyncExec(() -> {
            data.forEach(DocumentNormalizer::normalize);
            final List<String> text = data.stream().map(doc -> formatting.formatter().format(doc).text).collect(Collectors.toList());
            // The tab may have closed while the fetch ran; this skips updates to a disposed
            // widget.
            if (PaintUtil.isDisposed(tab.previewPanel)) return;
            tab.previewPanel.setLoading(false);
            tab.previewPanel.setContent(text);
        });
    }

    @Override
    public void taskCancelled (final TaskEvent evt) {
        PaintUtil.asyncExec(() -> {
            if (PaintUtil.isDisposed(tab.previewPanel)) return;
            tab.previewPanel.setLoading(false);
            tab.previewPanel.clear();
        });
    }

    @Override
    public void taskFailed (final TaskEvent evt, final Throwable ex) {
        PaintUtil.asyncExec(() -> {
            if (PaintUtil.isDisposed(tab.previewPanel)) return;
            tab.previewPanel.setLoading(false);
            tab.previewPanel.setErrorMessage(ex.getMessage());
        });
    }
}
