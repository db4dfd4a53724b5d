package t3.utils.explain.diagram.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoStandIn;
import t3.utils.explain.QueryResult;
import t3.utils.explain.diagram.DiagramContext;
import t3.utils.explain.diagram.Figure;
import t3.utils.explain.diagram.Painter;
import t3.utils.explain.diagram.Tooltip;
import t3.utils.explain.diagram.view.figures.SwtCanvasFigure;
import t3.utils.explain.diagram.view.figures.SwtTooltipFigure;
import t3.utils.explain.view.ExplainFigureFactory;

class ExplainDiagramTest {
    final Shell shell = new Shell(Display.getDefault());

    @AfterEach
    void close() {
        shell.dispose();
    }

    static String count(long n) {
        CountLabel label = new CountLabel(null) {
        };
        label.setCount(n);
        return label.getText();
    }

    static String duration(long ms) {
        DurationLabel label = new DurationLabel(null) {
        };
        label.setDuration(ms);
        return label.getText();
    }

    @Test
    void countsAndDurationsAreAbbreviated() {
        assertEquals(List.of("0", "999", "1.5K", "15K", "2.5M", "120M", "3.0G", "∞"),
            List.of(count(0), count(999), count(1500), count(15000), count(2_500_000), count(120_000_000), count(3_000_000_000L), count(1_000_000_000_000L)));
        assertEquals(List.of("45ms", "1.2s", "15s", "1m01s"), List.of(duration(45), duration(1234), duration(15400), duration(61000)));
    }

    static List<Figure> all(List<Figure> figures, List<Figure> found) {
        for (Figure f : figures) {
            found.add(f);
            all(f.getChildren(), found);
        }
        return found;
    }

    static Painter draw(Shell shell, QueryResult result) {
        shell.setLayout(new GridLayout());
        DiagramContext diagram = new DiagramContext(result);
        new ExplainFigureFactory(diagram);
        diagram.draw(shell);
        return diagram.getHitTester();
    }

    @Test
    void anExplainedQueryIsDrawnWithItsStagesCountsAndTooltips() {
        MongoServer server = MongoStandIn.start(0);
        try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort())) {
            client.getDatabase("shop").getCollection("orders").insertMany(List.of(
                new Document("qty", 1), new Document("qty", 5), new Document("qty", 7), new Document("qty", 9)));
            Document explain = client.getDatabase("shop").runCommand(new Document("explain",
                new Document("find", "orders").append("filter", new Document("qty", new Document("$gt", 2))).append("limit", 2))
                .append("verbosity", "executionStats"));
            Painter painter = draw(shell, new QueryResult(explain));

            List<Figure> figures = all(painter.getFigures(), new ArrayList<>());
            assertEquals("Result", ((SwtCanvasFigure) figures.get(0)).getText());
            List<String> stages = new ArrayList<>();
            List<String> counts = new ArrayList<>();
            for (Figure f : figures) {
                if (f instanceof SwtTooltipFigure)
                    stages.add(((SwtTooltipFigure) f).getOwner().getNode().getStage());
                if (f instanceof CountLabel)
                    counts.add(((CountLabel) f).getText());
            }
            assertEquals(List.of("LIMIT", "COLLSCAN"), stages);
            // the COLLSCAN passes 3 documents on to the LIMIT, which returns 2 as the result
            assertEquals(List.of("3", "2"), counts);

            Figure countLabel = figures.stream().filter(f -> f instanceof CountLabel && "2".equals(((CountLabel) f).getText())).findFirst().get();
            Rectangle b = countLabel.getBounds();
            Figure hit = painter.findAt(null, b.x + b.width / 2, b.y + b.height / 2);
            assertEquals("2 document(s)", ((Tooltip) hit.getAnnotation()).getText());
            Figure scan = figures.stream().filter(f -> f instanceof SwtTooltipFigure).skip(1).findFirst().get();
            assertTrue(((Tooltip) scan.getAnnotation()).getText().contains("docsExamined: 4"));
            assertEquals(4, ((SwtTooltipFigure) scan).getOwner().getNode().getDocument().get("docsExamined", Number.class).intValue());
        } finally {
            server.shutdownNow();
        }
    }

    @Test
    void aFailedExplainDrawsTheFailureTitle() {
        Painter painter = draw(shell, new QueryResult(new Document("ok", 0.0).append("errmsg", "unknown operator: $foo")));
        assertEquals("Failure", ((SwtCanvasFigure) painter.getFigures().get(0)).getText());
    }

    @Test
    void aCollectionTabsFailedExplainOpensItsDrawing() throws Exception {
        MongoServer server = MongoStandIn.start(0);
        app.utils.connman.ConnectionContext context = new app.utils.connman.ConnectionContext();
        context.setStandaloneServer(new t3.utils.connman.model.HostEndpoint("127.0.0.1", server.getLocalAddress().getPort()));
        t3.common.license.manager.TestLicenses.installProfessional(java.util.Set.of("VISUAL_EXPLAIN"));
        try (app.utils.connman.ConnectionInfo connection = context.connect()) {
            // the stand-in's admin database has no count, so its explain answers ok: 0
            t3.utils.docsview.DocsViewPanel panel = new t3.utils.docsview.DocsViewPanel(shell, new t3.utils.docsview.DocsViewContext("admin", "system.version", 50),
                new t3.utils.connection.ConnectionCommons("local"), connection, t3.utils.ad.options.ViewType.JSON_VIEW, t3.utils.FeatureSwitches.VISUAL_EXPLAIN);
            panel.createContents();
            java.util.Arrays.stream(((org.eclipse.swt.widgets.ToolBar) panel.getChildren()[0]).getItems()).filter(i -> "Explain".equals(i.getText()))
                .findFirst().orElseThrow().notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
            assertTrue(java.util.Arrays.stream(shell.getShells()).anyMatch(s -> "Explain admin.system.version".equals(s.getText())));
        } finally {
            t3.common.license.manager.TestLicenses.clear();
            server.shutdownNow();
        }
    }
}
