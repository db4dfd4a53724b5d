package t3.utils.export.importui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.bson.BsonBinaryWriter;
import org.bson.Document;
import org.bson.codecs.DocumentCodec;
import org.bson.codecs.EncoderContext;
import org.bson.io.BasicOutputBuffer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoClient;

import app.utils.connman.ConnectionInfo;
import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoStandIn;
import t3.utils.ImportStatus;

class BsonFolderImportTest {

    static byte[] bson(Document... docs) {
        BasicOutputBuffer buffer = new BasicOutputBuffer();
        for (Document doc : docs) {
            new DocumentCodec().encode(new BsonBinaryWriter(buffer), doc, EncoderContext.builder().build());
        }
        return buffer.toByteArray();
    }

    @Test
    void restoresTheDumpFolderIntoTheChosenTargets(@TempDir Path dir) throws Exception {
        Path dump = Files.createDirectories(dir.resolve("dump/shop"));
        Files.write(dump.resolve("orders.bson"), bson(new Document("_id", 1).append("qty", 2), new Document("_id", 2).append("qty", 5)));
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (OutputStream out = new GZIPOutputStream(zipped)) {
            out.write(bson(new Document("_id", "ann")));
        }
        Files.write(dump.resolve("users.bson.gz"), zipped.toByteArray());
        Path script = dir.resolve("mongorestore");
        Files.writeString(script, "#!/bin/sh\nexec '" + Path.of(System.getProperty("java.home"), "bin", "java") + "' -cp '"
            + System.getProperty("java.class.path") + "' stubs.MongoRestore \"$@\"\n");
        script.toFile().setExecutable(true);

        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        MongoServer server = MongoStandIn.start(0);
        app.utils.connman.ConnectionContext context = new app.utils.connman.ConnectionContext();
        context.setStandaloneServer(new t3.utils.connman.model.HostEndpoint("127.0.0.1", server.getLocalAddress().getPort()));
        // the connection's own mongorestore, in place of the one on the PATH
        context.setUseDefaultTools(false);
        context.setMongorestoreTool(new t3.utils.tools.ToolHandle("mongorestore", script));
        try (ConnectionInfo connection = context.connect()) {
            MongoClient client = connection.getClient();
            client.getDatabase("restored").getCollection("archive").insertOne(new Document("_id", 99));
            ImportPane pane = new BsonFolderImportTab().createView(null);
            pane.setTarget(connection);
            pane.createControl(shell);
            shell.setLayout(new org.eclipse.swt.layout.FillLayout());
            shell.setSize(900, 600);
            shell.open();
            pane.folderText.setText(dir.resolve("dump").toString());
            List<ImportTableEntry> rows = pane.tableTab.getEntries();
            assertEquals(List.of("shop.orders", "shop.users"), rows.stream().map(e -> e.getDatabaseName() + "." + e.getCollectionName()).toList());
            assertTrue(pane.runButton.isEnabled());
            rows.get(0).setDatabaseName("restored");
            // a double-click on the target collection edits it
            Rectangle bounds = pane.tableTab.table.getItem(0).getBounds(2);
            Event click = new Event();
            click.x = bounds.x + 2;
            click.y = bounds.y + 2;
            click.count = 2;
            t3.utils.EventLoop.runUntil(() -> pane.tableTab.table.getItem(new Point(click.x, click.y)) != null, 5000);
            pane.tableTab.table.notifyListeners(SWT.MouseDoubleClick, click);
            Text cell = (Text) java.util.Arrays.stream(pane.tableTab.table.getChildren()).filter(c -> c.getVisible()).findFirst().orElseThrow();
            cell.setText("archive");
            cell.notifyListeners(SWT.DefaultSelection, new Event());
            pane.optionsTab.dropCheckbox.setSelection(true);
            pane.optionsTab.dropCheckbox.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());

            pane.runImport();
            t3.utils.EventLoop.runUntil(() -> pane.outputText.getText().contains("Import "), 30000);
            assertEquals(ImportStatus.DONE, pane.progress.getStatus(), pane.outputText.getText());
            assertEquals(List.of(1, 2), client.getDatabase("restored").getCollection("archive").find().map(d -> d.getInteger("_id")).into(new java.util.ArrayList<>()));
            assertEquals(1, client.getDatabase("shop").getCollection("users").countDocuments());
            assertTrue(pane.outputText.getText().contains("Import finished."), pane.outputText.getText());
            // the commands carry the connection's user, password and authentication database
            app.utils.connman.ConnectionStrings.applyCredential(context, "mongodb://ann:secret@h/?authSource=shop");
            pane.optionsTab.showActions();
            assertTrue(pane.outputText.getText().startsWith(script + " --uri=mongodb://ann:secret@127.0.0.1:"), pane.outputText.getText());
            assertTrue(pane.outputText.getText().contains("authSource=shop"), pane.outputText.getText());
        } finally {
            server.shutdownNow();
            shell.dispose();
        }
    }
}
