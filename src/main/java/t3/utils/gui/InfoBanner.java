package t3.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.utils.gui.images.ImageLoader;
import t3.utils.gui.images.ImageName;

/**
 * A notice across its parent: an icon and a message whose {@code <a href="...">} links go to the
 * link handler. While hidden it takes no room in the parent's grid.
 */
public class InfoBanner extends Composite {

    private final Link message;
    private Consumer<SelectionEvent> linkHandler = e -> { };

    /**
     * @param background the banner's colour, or null for the parent's
     * @param style      style of the message (SWT.WRAP wraps long text)
     */
    public InfoBanner(Composite parent, String text, ImageName icon, Color background, int style) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(2, false));
        // Spans every column of the parent's grid, so the parent must use a GridLayout or this
        // cast throws ClassCastException.
        setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, ((GridLayout) parent.getLayout()).numColumns, 1));
        if (background != null) {
            setBackground(background);
        }
        Label iconLabel = new Label(this, SWT.NONE);
        iconLabel.setImage(ImageLoader.getImage(icon));
        iconLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        message = new Link(this, style);
        message.setText(text);
        message.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        // Reads linkHandler at click time, so a handler set later still applies to this listener;
        // until then clicks do nothing.
        message.addListener(SWT.Selection, e -> linkHandler.accept(new SelectionEvent(e)));
    }

    public void setMessage(String text) {
        message.setText(text);
        // Passing true flushes cached sizes, so a longer or shorter message wraps again.
        layout(true);
    }

    public void setLinkHandler(Consumer<SelectionEvent> handler) {
        // Must not be null, or the next link click throws NullPointerException.
        this.linkHandler = handler;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        ((GridData) getLayoutData()).exclude = !visible;
        // The exclude flag set above only takes effect when the parent lays out again, letting the
        // rows below close or reopen the gap.
        getParent().layout(false);
    }
}
