package t3.utils.export.importui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.utils.connman.ConnectionInfo;
import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoStandIn;
import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingModel.Masking;

class CollectionImportTabTest {

    @Test
    void previewsTheSampleWithItsFieldsAndCopiesTheDocumentsMasked() {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        MongoServer server = MongoStandIn.start(0);
        try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort())) {
            client.getDatabase("shop").getCollection("customers").insertMany(List.of(
                Document.parse("{_id: 1, name: 'Ann', card: {number: '4111'}}"),
                Document.parse("{_id: 2, name: 'Bob', card: {number: '5500'}}")));
            CollectionImportTab tab = new CollectionImportTab(shell, new ConnectionInfo(null, client));
            tab.setSource("shop", "customers");
            tab.showDataMasking();
            t3.utils.EventLoop.runUntil(() -> tab.maskingPanel.table.getItemCount() > 0 && !tab.previewPanel.text.getText().startsWith("Loading"), 10000);
            assertEquals(List.of("_id", "card.number", "name"), tab.maskingPanel.getModel().getFields());
            assertTrue(tab.previewPanel.text.getText().contains("\"name\": \"Bob\""), tab.previewPanel.text.getText());

            tab.maskingPanel.table.select(1);
            tab.editSelected();
            assertEquals(Masking.REDACT, tab.maskingPanel.getModel().getMasking("card.number"));
            assertEquals("Replace with ****", tab.maskingPanel.table.getItem(1).getText(1));

            tab.databaseText.setText("backup");
            tab.collectionText.setText("customers");
            tab.importCollection();
            assertEquals("2 document(s) copied into backup.customers", tab.statusLabel.getText());
            Document copy = client.getDatabase("backup").getCollection("customers").find(new Document("_id", 2)).first();
            assertEquals("Bob", copy.getString("name"));
            assertEquals("****", copy.get("card", Document.class).getString("number"));
        } finally {
            server.shutdownNow();
            shell.dispose();
        }
    }
}
