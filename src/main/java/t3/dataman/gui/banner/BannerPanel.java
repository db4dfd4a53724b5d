/*
 * A SWT strip that shows one banner at a time from a stack of pending banners, colours itself by
 * severity and collapses to zero height when the stack is empty. addBanner hands showBanner to
 * PaintUtil.runAsyncOn. showBanner skips banners the user already dismissed for a matching
 * version, replaces any banner with the same key, pushes the new one on top and calls
 * refreshBanner. refreshBanner then applies the top banner or clears the strip. dismissCurrent
 * pops the top banner and removeBanners drops every banner for a key; compound operations on the
 * pendingBanners deque synchronize on the deque itself.
 */
package t3.dataman.gui.banner;

import com.google.common.base.Strings;

import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.AppRuntime;
import t3.utils.FeatureFlags;
import t3.utils.analytics.EventDispatcher;
import t3.utils.connman.version.ReleaseVersion;
import t3.utils.gui.ColorUtil;
import t3.utils.gui.images.ImageLoader;
import t3.utils.gui.images.ImageName;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.settings.AppPreferences;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.PaintUtil;
import t3.utils.widgets.ToolBarFactory;

public final class BannerPanel extends Composite implements BannerListener {
    public BannerPanel(final Composite parent, final int style) {
        this(parent, style, true);
    }

    /**
     * The grid has three columns. The icon and spacer labels each span two columns with a 2-pixel
     * height hint. The close toolbar spans one column and three rows and sits at the top right, so
     * it stays beside the message whatever its height.
     */
    @SuppressWarnings("PMD.ExcessiveMethodLength")

    public BannerPanel(final Composite parent, final int style,
            final boolean showClose) {
        super(parent, style);

        this.setLayout(GridLayoutBuilder.create().columns(3).margins(4, 0, 0, 0).spacing(8, 0)
                .build());
        listeners = new LinkedList<>();
        iconLabel = new Label(this, SWT.NONE);
        iconLabel.setLayoutData(
                GridDataBuilder.create().hint(0, 2)
                        .span(2, 1).build());
        closeToolBar = (ToolBar) ToolBarFactory.DEFAULT.create(this);
        closeToolBar.setLayoutData(GridDataBuilder.create()
                .span(1, 3).grab(false, false)
                .align(SWT.END, SWT.TOP).build());

        // The close button is added only when showClose is true; without it, following a link in
        // the message takes the banner down.
        if (showClose) {
            final ToolItem clearToolItem = new ToolItem(closeToolBar, SWT.PUSH);
            clearToolItem.setImage(ImageLoader.getImage(ImageName.ClosePanel));
            clearToolItem.addSelectionListener(new CloseListener(this));
        }

        messageLink = new Link(this, SWT.WRAP);
        messageLink.setLayoutData(
                GridDataBuilder.create().grab(true, true)
                        .align(SWT.BEGINNING, SWT.CENTER).build());

        messageLink.addSelectionListener(new LinkListener(this, !showClose));
        // The underline range below takes its length from this text, so the whole phrase stays
        // underlined if the wording changes.
        final String DONT_SHOW_MESSAGE = "(don't show again)";
        final DismissContainer host = new DismissContainer(this, this);
        dismissText = new StyledText(host, SWT.WRAP);
        dismissText.setText(DONT_SHOW_MESSAGE);
        dismissText.setBackground(host.getBackground());
        dismissText.setForeground(Theme.getColor("links",
                ColorUtil.rgb(68, 128, 234)));

        // handCursor is already set here, because field initializers run after super(parent,
        // style) and before the rest of this constructor body.
        dismissText.addListener(SWT.MouseEnter,
                event -> dismissText.setCursor(handCursor));

        final StyleRange styleRange = new StyleRange();
        styleRange.start = 0;
        styleRange.length = DONT_SHOW_MESSAGE.length();
        styleRange.underline = true;

        dismissText.setStyleRange(styleRange);
        dismissText.setLayoutData(GridDataBuilder.create()
                .grab(false, true)
                .build());
        dismissText.addMouseListener(new DismissMouseListener(this));

        spacerLabel = new Label(this, SWT.NONE);
        spacerLabel.setLayoutData(
                GridDataBuilder.create().hint(0, 2)
                        .span(2, 1).build());
        // Collapsed until a banner is shown
        this.setLayoutData(GridDataBuilder.create().hint(0, 0)
                .build());
        // The cursor is an OS resource created by this panel, so it is freed with the panel; the
        // isDisposed check avoids disposing it twice.
        this.addDisposeListener(e -> {
            if (!handCursor.isDisposed()) {
                handCursor.dispose();
            }
        });
    }

    /**
     * Returns the top of the stack without removing it, or null when nothing is pending; this read
     * takes no lock.
     */
    final BannerMessage currentBanner() {
        return pendingBanners.peek();
    }

    @Override
    public void removeBanners(final BannerKey key) {
        // Matches are collected into a list first and then removed, so the stream is not
        // traversing the deque while it changes. Keys are compared with ==, while showBanner
        // compares them with equals.
        synchronized (pendingBanners) {
            pendingBanners.removeAll(pendingBanners.stream().filter(
                    b -> b.getKey() == key).collect(Collectors.toList()));
        }

        // Unlike dismissCurrent, the refresh is passed to PaintUtil.runAsync instead of being
        // called directly.
        PaintUtil.runAsync(this::refreshBanner);
    }

    @Override
    public boolean hasBanner(final BannerKey key) {
        // True when any pending banner has the key, not only the one on screen.
        synchronized (pendingBanners) {
            return pendingBanners.stream().anyMatch(b -> b.getKey() == key);
        }
    }

    /**
     * Pops the shown banner. When clear is false, its key and the running version are saved to
     * preferences so showBanner skips it later. Calling this on an empty stack only refreshes.
     */
    final void dismissCurrent(final boolean clear) {
        synchronized (pendingBanners) {
            if (!pendingBanners.isEmpty()) {
                final BannerMessage banner = pendingBanners.pop();

                if (!clear) {
                    AppPreferences.getInstance().getDismissedBanners().put(banner.getKey(),
                            AppRuntime.getCurrentVersion());
                    AppPreferences.getInstance().save();
                }
            }
        }

        // refreshBanner touches widgets directly here, so dismissCurrent has to be called on the
        // SWT display thread.
        refreshBanner();
    }

    private void refreshBanner() {
        // While this flag is on, the widgets never change, but banners still queue and pop.
        if (FeatureFlags.AUTOMATION_ACCESSIBILITY.isEnabled()) {
            return;
        }

        // Scheduled refreshes can arrive after the panel is gone, and touching disposed widgets
        // would throw.
        if (this.isDisposed()) {
            return;
        }

        final BannerMessage banner;

        // Only the read is locked; the widget work below runs without holding the deque.
        synchronized (pendingBanners) {
            banner = !pendingBanners.isEmpty() ? pendingBanners.peek() : null;
        }

        if (banner != null) {
            applyBanner(banner);
        } else {
            clearBanner();
        }
    }

    /**
     * A dismissible banner is suppressed only when preferences hold a version for its key and that
     * version lies in the banner's version range. A banner whose range excludes the version
     * recorded at dismissal shows again.
     */
    private void showBanner(final BannerMessage banner) {
        // Do not add banner if it has already been dismissed
        if (banner.isDismissible()) {
            final ReleaseVersion known = AppPreferences.getInstance()
                    .getDismissedBanners().get(
                    banner.getKey());

            final boolean dismissed = known != null && banner
                    .getVersionRange().matches(known);

            if (dismissed) {
                return;
            }
        }

        synchronized (pendingBanners) {
            // overwrite if we had the same key
            if (!pendingBanners.removeIf(
                    (BannerMessage b)
                            -> b.getKey().equals(banner.getKey()))) {

                EventDispatcher.INSTANCE.logInAppBannerShown(
                        banner.getKey().toString(),
                        banner.getMessage());
            }

            pendingBanners.push(banner);
        }

        refreshBanner();
    }

    @SuppressWarnings("PMD.ConfusingTernary")
    private void applyBanner(final BannerMessage banner) {
        // Redraw is suspended during the recolour and relayout, and the finally block turns it
        // back on even if a step throws.
        setRedraw(false);
        try {

            // Each channel is lowered by the theme's shade offset, e.g. HINT with offset 20 gives
            // (220, 200, 160). SWT's RGB rejects channels outside 0..255, so the offset has to
            // stay between 0 and 180: 180 is HINT's smallest channel, and 255 appears in WARNING
            // and ERROR. Severities without a case get the green default.
            final int shadeOffset = ThemeManager.INSTANCE.getShadeOffset();

            switch (banner.getSeverity()) {
                case HINT:
                    this.setBackground(ColorUtil.getColor(new RGB(
                            240 - shadeOffset, 220 - shadeOffset,
                            180 - shadeOffset)));
                    break;
                case WARNING:
                    this.setBackground(ColorUtil.getColor(new RGB(
                            193 - shadeOffset, 228 - shadeOffset,
                            255 - shadeOffset)));
                    break;
                case ERROR:
                    this.setBackground(ColorUtil.getColor(new RGB(
                            255 - shadeOffset, 191 - shadeOffset,
                            191 - shadeOffset)));
                    break;
                default:
                    this.setBackground(ColorUtil.getColor(new RGB(
                            190 - shadeOffset, 240 - shadeOffset,
                            190 - shadeOffset)));
                    break;
            }

            messageLink.setText(banner.getMessage());
            // Each child is given the panel's new background, so the strip shows one colour.
            spacerLabel.setBackground(this.getBackground());
            messageLink.setForeground(this.getDisplay()
                    .getSystemColor(SWT.COLOR_BLACK));
            messageLink.setBackground(this.getBackground());
            dismissText.setBackground(this.getBackground());
            iconLabel.setBackground(this.getBackground());
            closeToolBar.setBackground(this.getBackground());

            // exclude is set together with visibility, so a hidden dismiss text also gives up its
            // layout space.
            if (banner.isDismissible()) {
                dismissText.setVisible(true);
                ((GridData) dismissText.getLayoutData()).exclude = false;
            } else {
                dismissText.setVisible(false);
                ((GridData) dismissText.getLayoutData()).exclude = true;
            }

            // A height hint of SWT.DEFAULT lets the panel take its preferred height. The parent is
            // laid out again because the panel's own size changed.
            this.setLayoutData(
                    GridDataBuilder.create().hint(0, SWT.DEFAULT)
                            .build());
            this.layout();
            this.getParent().layout();
            messageLink.redraw();
        } finally {
            setRedraw(true);
        }
    }

    /**
     * Only the text and height are reset; backgrounds stay as they were until the next
     * applyBanner.
     */
    private void clearBanner() {
        setRedraw(false);
        try {
            messageLink.setText(""); //$NON-NLS-1$
            this.setLayoutData(GridDataBuilder.create()
                    .hint(0, 0).build());
            this.getParent().layout();
        } finally {
            setRedraw(true);
        }
    }

    @Override
    public void addBanner(final BannerMessage banner) {
        // Banners with a null or empty message are dropped here and never reach the stack.
        if (!Strings.isNullOrEmpty(banner.getMessage())) {

            PaintUtil.runAsyncOn(this, () -> showBanner(banner));

        }
    }

    @Override
    public void addListener(final Consumer listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(final Consumer listener) {
        listeners.remove(listener);
    }

    /**
     * layout(true, true) recomputes cached sizes for every descendant, not just the direct
     * children.
     */
    @Override
    public void refresh() {
        super.layout(true, true);
    }

    /**
     * Used as a stack: push, pop and peek all work at the head, so the most recently shown banner
     * is on top.
     */
    private final Deque<BannerMessage> pendingBanners = new ConcurrentLinkedDeque<>();
    /**
     * Created on the default display when the panel is constructed, and disposed by the panel's
     * dispose listener.
     */
    private final Cursor handCursor = new Cursor(Display.getDefault(),
            SWT.CURSOR_HAND);
    final Label iconLabel;
    final Label spacerLabel;
    final Link messageLink;
    final StyledText dismissText;
    final ToolBar closeToolBar;

    final List listeners;
}
