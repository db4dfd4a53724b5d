/*
 * Gathers a tutorial page's title, optional subtitle and origin, and its steps through chained
 * setters, then hands itself to the TutorialPage constructor, which reads these package-visible
 * fields. A subtitle or origin never set stays null.
 */
package t3.utils.tutorial;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * Collects what the tutorial page shows, then builds it.
 */
public class TutorialPageBuilder {
    final Composite parent;
    final TutorialHost host;
    final String title;
    String subtitle;
    String videoUrl;
    String origin;
    final List<TutorialStep> steps = new ArrayList<>();

    TutorialPageBuilder(Composite parent, TutorialHost host, String title) {
        this.parent = parent;
        this.host = host;
        this.title = title;
    }

    public TutorialPageBuilder subtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public TutorialPageBuilder origin(String origin) {
        this.origin = origin;
        return this;
    }

    public TutorialPageBuilder step(TutorialStep step) {
        // Steps are kept in call order, and the same step added twice is held twice.
        steps.add(step);
        return this;
    }

    public TutorialPage build() {
        return new TutorialPage(this);
    }
}
