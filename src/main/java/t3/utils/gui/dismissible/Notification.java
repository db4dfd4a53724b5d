package t3.utils.gui.dismissible;

import java.util.function.Consumer;

/**
 * One notice of NotificationDialog: its type, title, message (Link text, may hold
 * {@code <a href>} links) and action (text and what it runs; a survey's action receives the
 * score picked).
 */
public class Notification {

    /**
     * Chooses the icon shown beside the notice.
     */
    private final NotificationType type;
    private final String title;
    private final String message;
    private final String actionText;
    private final Runnable action;
    /**
     * Always built from action in the constructor; it runs action whatever score is given.
     */
    private final Consumer<Integer> ratingHandler;

    public Notification(NotificationType type, String title, String message, String actionText,
            Runnable action) {
        this.type = type;
        this.title = title;
        this.message = message;
        this.actionText = actionText;
        this.action = action;
        this.ratingHandler = rating -> action.run();
    }

    public NotificationType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getActionText() {
        return actionText;
    }

    public Runnable getAction() {
        return action;
    }

    public Consumer<Integer> getRatingHandler() {
        return ratingHandler;
    }

    /** Running the action also dismisses the notice. */
    public boolean isDismissOnAction() {
        return true;
    }
}
