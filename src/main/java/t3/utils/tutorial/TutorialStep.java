package t3.utils.tutorial;

/**
 * One step of the tutorial: a title and its description (may hold HTML links).
 */
public class TutorialStep {
    private final String title;
    private final String description;

    /**
     * The description may hold HTML, so literal angle brackets are written as entities, e.g. &gt;.
     */
    TutorialStep(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
