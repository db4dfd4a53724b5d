package t3.utils.tutorial;

/**
 * What holds a tutorial page: closing the page disposes it, and it keeps the user's "don't show
 * again" choice.
 */
public interface TutorialHost {

    /**
     * true when the user asks not to see the page again.
     */
    void saveTutorialDontShowAgain(boolean dontShowAgain);

    void dispose();
}
