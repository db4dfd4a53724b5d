/*
 * Drives the CSV import tab through its widgets on one shared SWT shell, which the @AfterEach hook
 * disposes after each test. Widget events are fired by hand with notifyListeners, because setting
 * a selection or checkbox from code raises no Selection event. The first test imports into an
 * in-process MongoServer and reads the collection back through the same client. The other tests
 * check layout, status messages, delimiter choice and database name validation, and they build the
 * tab without a connection.
 */
package t3.utils.export.importui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import app.utils.connman.ConnectionInfo;
import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoStandIn;
import t3.utils.export.TransferMode;

class CsvImportTabTest {
    final Shell shell = new Shell(Display.getDefault());

    @AfterEach
    void close() {
        shell.dispose();
    }

    /**
     * Selects the entry whose caption matches exactly. For an unknown caption indexOf gives -1,
     * which select ignores, so a misspelt caption leaves the previous choice in place while
     * Selection still fires.
     */
    static void choose(CsvImportTab tab, String caption) {
        tab.delimiterCombo.select(tab.delimiterCombo.indexOf(caption));
        tab.delimiterCombo.notifyListeners(SWT.Selection, new Event());
    }

    /**
     * Only direct children of the tab's control are searched for a Button labelled exactly
     * "Options..."; orElseThrow fails the test when there is no such child.
     */
    static void openOptions(CsvImportTab tab) {
        java.util.Arrays.stream(tab.control.getChildren()).filter(c -> c instanceof org.eclipse.swt.widgets.Button b && "Options...".equals(b.getText()))
            .findFirst().orElseThrow().notifyListeners(SWT.Selection, new Event());
    }

    @Test
    void importsAFileWithTheChosenDelimiterModeHeaderOptionAndMasking(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("people.csv");
        // The slash is the delimiter. The quoted second value keeps its slash, so it must come
        // back as the single name "Grace/Brewster" rather than two fields.
        Files.writeString(file, "name/city\nAda/London\n\"Grace/Brewster\"/New York\n");
        MongoServer server = MongoStandIn.start(0);
        // Port 0 lets the server pick a free port, and the client connects to the port it actually
        // bound.
        try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort())) {
            CsvImportTab tab = new CsvImportTab(shell, new ConnectionInfo(null, client));
            tab.fileText.setText(file.toString());
            choose(tab, "Slash (/)");
            assertEquals('/', tab.options.delimiter);
            // With the header option on, the first line becomes the column names, so three lines
            // give two preview rows and column 1 is "city".
            assertEquals(2, tab.previewTable.getItemCount());
            assertEquals("city", tab.previewTable.getColumn(1).getText());
            tab.showDataMasking();
            // Row 1 is the second column, city, as the "****" later stored in every city confirms.
            // Editing it sets the replace rule shown in the row's second cell.
            tab.maskingTable.select(1);
            tab.editSelected();
            assertEquals("Replace with ****", tab.maskingTable.getItem(1).getText(1));
            tab.databaseText.setText("crm");
            tab.collectionText.setText("people");
            // The button is expected to be enabled once a file, a database name and a collection
            // name are all filled in.
            assertTrue(tab.importButton.isEnabled());
            tab.importButton.notifyListeners(SWT.Selection, new Event());

            MongoCollection<Document> people = client.getDatabase("crm").getCollection("people");
            assertEquals(List.of("Ada", "Grace/Brewster"), people.find().map(d -> d.getString("name")).into(new java.util.ArrayList<>()));
            assertEquals("2 document(s) imported into crm.people", tab.statusLabel.getText());
            assertEquals("****", people.find().first().getString("city"));

            // The second pass uses drop-and-insert with the header off. A count of 3 rather than 2
            // + 3 shows the earlier documents were dropped. With no header, the first line is
            // imported as data under the generated name field1.
            tab.modeCombo.select(tab.modeCombo.indexOf(TransferMode.DROP_AND_INSERT.toLongDescription()));
            tab.modeCombo.notifyListeners(SWT.Selection, new Event());
            tab.headerCheckbox.setSelection(false);
            tab.headerCheckbox.notifyListeners(SWT.Selection, new Event());
            assertEquals(3, tab.previewTable.getItemCount());
            tab.importButton.notifyListeners(SWT.Selection, new Event());
            assertEquals(3, people.countDocuments());
            assertEquals("name", people.find().first().getString("field1"));
        } finally {
            // Stops the server even when an assertion fails, so it does not outlive the test.
            server.shutdownNow();
        }
    }

    @Test
    void optionsStayInTheWindowAndAReadableFileClearsTheReadError(@TempDir Path dir) throws Exception {
        // FillLayout makes the tab fill the shell, and pack sizes the shell to the tab's preferred
        // size.
        shell.setLayout(new org.eclipse.swt.layout.FillLayout());
        CsvImportTab tab = new CsvImportTab(shell, null);
        shell.pack();
        shell.open();
        tab.fileText.setText(dir.resolve("missing.csv").toString());
        // A path that does not exist puts a read error in the status label. Setting a readable
        // file afterwards must empty the label.
        assertTrue(tab.statusLabel.getText().startsWith("Cannot read the file"), tab.statusLabel.getText());
        tab.fileText.setText(Files.writeString(dir.resolve("people.csv"), "name,city\nAda,London\n").toString());
        assertEquals("", tab.statusLabel.getText());

        openOptions(tab);
        assertTrue(tab.optionsGroup.isVisible());
        // Opening the options must not push the Import button below the bottom of the shell's
        // client area.
        assertTrue(tab.importButton.getBounds().y + tab.importButton.getBounds().height <= shell.getClientArea().height);
    }

    /** Options opened before the file is chosen: the packed page has room for the preview lines, on the screen. */
    @Test
    void thePackedOptionsShowThePreviewLinesOnTheScreen(@TempDir Path dir) throws Exception {
        shell.setLayout(new org.eclipse.swt.layout.FillLayout());
        CsvImportTab tab = new CsvImportTab(shell, null);
        shell.pack();
        org.eclipse.swt.graphics.Rectangle screen = shell.getMonitor().getClientArea();
        // Puts the packed shell flush with the bottom of the monitor's work area, so any downward
        // growth when options open would leave the screen.
        shell.setLocation(screen.x, screen.y + screen.height - shell.getSize().y);
        shell.open();
        // the page shows before the user opens its options
        while (shell.getDisplay().readAndDispatch()) { }
        openOptions(tab);
        // Writes a header plus exactly PREVIEW_LINES data lines, so once the header is taken the
        // preview is full.
        tab.fileText.setText(Files.writeString(dir.resolve("people.csv"), "name;city\n" + "Ada;London\n".repeat(CsvImportTab.PREVIEW_LINES)).toString());
        choose(tab, "Semicolon (;)");

        assertEquals(CsvImportTab.PREVIEW_LINES, tab.previewTable.getItemCount());
        org.eclipse.swt.graphics.Rectangle rows = tab.previewTable.getClientArea();
        org.eclipse.swt.graphics.Rectangle last = tab.previewTable.getItem(CsvImportTab.PREVIEW_LINES - 1).getBounds();
        // The last preview row must lie wholly inside the table's client area, which means it is
        // visible without scrolling.
        assertTrue(last.y + last.height <= rows.y + rows.height, last + " not within " + rows);
        // The shell is fully on screen only when its intersection with the work area equals its
        // own bounds.
        assertEquals(shell.getBounds(), screen.intersection(shell.getBounds()));
    }

    @Test
    void otherDelimiterTakesTheFirstCharacterAndAnInvalidDatabaseIsRefused() {
        CsvImportTab tab = new CsvImportTab(shell, null);
        choose(tab, "Semicolon (;)");
        assertEquals(';', tab.options.delimiter);
        assertFalse(tab.delimiterText.isEnabled());
        // The custom text is typed while a fixed delimiter is chosen and the field is disabled.
        // Choosing "Other" then enables the field and takes its character.
        tab.delimiterText.setText("|");
        choose(tab, "Other");
        assertTrue(tab.delimiterText.isEnabled());
        assertEquals('|', tab.options.delimiter);
        // The caption holds a literal backslash-t, while the stored delimiter is the tab character
        // itself.
        choose(tab, "Tab (\\t)");
        assertEquals('\t', tab.options.delimiter);

        // Each forbidden character is reported once, however often it appears: the two dots in "my
        // db.x.y" give one message, after the message for the space.
        assertEquals(List.of("The database name must not contain ' '.", "The database name must not contain '.'."),
            t3.utils.NameValidator.validateDatabaseName("my db.x.y"));
        assertTrue(t3.utils.NameValidator.validateDatabaseName("sales_2024").isEmpty());
    }
}
