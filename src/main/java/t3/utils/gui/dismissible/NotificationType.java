/*
 * Lists the kinds of dismissible notification, each bound to an ImageName; getIcon loads it
 * through ImageLoader, and all three kinds use the Info icon.
 */
package t3.utils.gui.dismissible;

import org.eclipse.swt.graphics.Image;

import t3.utils.gui.images.ImageLoader;
import t3.utils.gui.images.ImageName;

/**
 * Kinds of dismissible notification; each has its icon in NotificationDialog.
 */
public enum NotificationType {
    PUSH_NOTIFICATION(ImageName.Info),
    APP_UPDATE(ImageName.Info),
    SURVEY(ImageName.Info);

    private final ImageName icon;

    NotificationType(ImageName icon) {
        this.icon = icon;
    }

    public Image getIcon() {
        return ImageLoader.getImage(icon);
    }
}
