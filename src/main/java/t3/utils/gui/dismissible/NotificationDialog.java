/*
 * Shows queued notifications one at a time in a dialog, keyed by UUID and kept in insertion order,
 * with a footer switcher (arrows and an "n of m" counter) that appears only when two or more are
 * queued. The overridden create methods build the widgets: a content area with icon, title and
 * wrapping message link, an action bar, and a footer with the switcher and a "Dismiss all" item.
 * showNotification then fills those widgets from the entry at currentIndex, resizes the shell and
 * lays it out again. Dismissals and actions go through dismissCurrent and configureActions, which
 * update the map and currentIndex and run the onChanged and onClosed callbacks. Survey
 * notifications add a 0 to 10 rating row, created on first use, whose chosen value is passed to
 * the notification's rating handler.
 */
package t3.utils.gui.dismissible;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.UUID;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.PaintUtil;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.ToolBarFactory;
import t3.utils.Platform;
import t3.utils.gui.FontUtil;
import t3.utils.gui.FontType;
import t3.utils.gui.ColorUtil;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.gui.images.ImageLoader;

import static org.eclipse.swt.SWT.CENTER;
import static org.eclipse.swt.SWT.FILL;
import static org.eclipse.swt.SWT.TOP;

// показывает уведомления
public class NotificationDialog extends DialogBase {
    /**
     * Shell size while the footer switcher is shown, scaled by PaintUtil's factors; if both
     * factors are 1.5, this becomes 534 x 315.
     */
    private Point sizeWithSwitcher = new Point(
            (int) Math.round(356.0 * PaintUtil.scaleX()),
            (int) Math.round(210.0 * PaintUtil.scaleY()));
    /**
     * Used when a single notification hides the footer; it is shorter but a little wider than
     * sizeWithSwitcher.
     */
    private Point sizeWithoutSwitcher = new Point(
            (int) Math.round(368.0 * PaintUtil.scaleX()),
            (int) Math.round(182.0 * PaintUtil.scaleY()));
    /**
     * Insertion order defines the positions that currentIndex and notificationAt use: position 0
     * is the oldest entry and size() - 1 the newest.
     */
    private final LinkedHashMap<UUID, Notification> notifications = new LinkedHashMap<>();
    /**
     * Position of the shown notification in that order; showNotification sets it, and
     * dismissCurrent pulls it back into range after a removal.
     */
    private int currentIndex = 0;
    private FooterComposite footer;
    private Label counterLabel;
    private Label iconLabel;
    private Label titleLabel;
    private ToolItem dismissItem;
    private Link messageLink;
    private Label actionLabel;
    private Label dismissLabel;
    private final Runnable onChanged;
    private final Runnable onClosed;
    private Composite ratingComposite;
    /**
     * Last value picked in the rating row, null until a cell is clicked; nothing in this class
     * clears it when another notification is shown.
     */
    private Integer selectedRating = null;
    /**
     * Cell painted with the selected background; the hover handlers leave this one alone.
     */
    private Composite selectedCell;
    private Composite linkComposite;

    private final Color cellBackground = Theme.getColor("primary-background", ColorUtil.rgb(247, 247, 247));
    private final Color selectedCellBackground = ColorUtil.rgb(188, 188, 188);
    /**
     * Hover colour depends on whether the theme is dark, and it is read once when the dialog is
     * built.
     */
    private final Color hoverCellBackground = ThemeManager.INSTANCE.isDark() ?
            ColorUtil.rgb(60, 60, 60) :
            ColorUtil.rgb(195, 195, 195);

    /**
     * Новое окно уведомлений
     *
     * @param uuid         идентификатор уведомления
     * @param onChanged    событие изменения множества уведомлений
     * @param onCloseEvent событие закрытия диалогового окна уведомлений,
     *                     вызывается также при каждом скрытии уведомления;
     *                     если не задано, окно закрывается вместе с родительским
     */
    public NotificationDialog(Shell parentShell, Notification notification, UUID uuid, Runnable onChanged, Runnable onCloseEvent) {
        super(parentShell);
        // Starts with the larger size; showNotification later picks the real size from whether the
        // footer is visible.
        dialogSize = sizeWithSwitcher;
        this.onChanged = onChanged;
        notifications.clear();
        notifications.put(uuid, notification);
        this.onClosed = onCloseEvent;

        // Without a close callback the dialog follows its parent, and disposing the parent shell
        // closes it.
        if (null == onCloseEvent)
            parentShell.addDisposeListener((e) -> this.close());
    }

    @Override
    protected void createDismissAllBar(Composite area) {
        // Two columns: the switcher on the left takes the spare width, and the "Dismiss all" tool
        // item sits on the right.
        footer = new FooterComposite(area, SWT.NONE);
        footer.setBackground(backgroundColor());
        footer.setLayout(GridLayoutBuilder.builder().numColumns(2).margins(15, 7).build());
        footer.setLayoutData(GridDataBuilder
                .builder().align(FILL, CENTER)
                .grab(true, false)
                .build());
        // Clicks on empty footer space hand focus back to the parent shell; the same listener is
        // attached to most widgets below.
        footer.addListener(SWT.MouseUp, (e) -> getParentShell().forceFocus());

        footer.addPaintListener(e -> PaintUtil.drawBorder(e.gc, footer, borderColor,
                false, true, false, false));

        createSwitcher(footer);
        final ToolItem dismissAllItem = createDismissButton(footer, "Dismiss all");
        // The tool bar holding the item is tinted to match the footer background.
        dismissAllItem.getParent().setBackground(footer.getBackground());
    }

    /**
     * Footer colour is the theme's primary background, lifted by 6 on each channel in a dark theme
     * (40,40,40 becomes 46,46,46), and left unchanged in a light theme.
     */
    private Color backgroundColor() {
        Color baseColor = Theme.getColor("primary-background", ColorUtil.rgb(227, 227, 227));
        int lighten = ThemeManager.INSTANCE.isDark() ? 6 : 0;
        return ColorUtil.rgb(baseColor.getRed() + lighten,
                baseColor.getGreen() + lighten,
                baseColor.getBlue() + lighten);
    }

    @Override
    protected void createContentArea(Composite area) {
        // Two-column grid: an icon column on the left, and on the right the title row above the
        // message area.
        ContentComposite contentArea = new ContentComposite(area, SWT.NONE);
        contentArea.setBackground(contentBackground());

        contentArea.setLayout(GridLayoutBuilder.builder()
                .margins(15, 11)
                .spacing(0, 7)
                .numColumns(2)
                .build());
        contentArea.setLayoutData(GridDataBuilder
                .builder().align(FILL, FILL)
                .grab(true, true)
                .build());
        contentArea.addListener(SWT.MouseUp, (e) -> getParentShell().forceFocus());

        Composite iconArea = new Composite(contentArea, SWT.NONE);
        iconArea.setBackground(contentArea.getBackground());
        iconArea.setLayout(GridLayoutBuilder.builder().margins(0, 0)
                .extendedMargins(0, 10, 3, 0)
                .build());
        // Spanning two rows keeps the icon beside both the title and the message.
        iconArea.setLayoutData(GridDataBuilder
                .builder().span(1, 2)
                .align(FILL, FILL)
                .grab(false, true)
                .build());
        iconArea.addListener(SWT.MouseUp, (e) -> getParentShell().forceFocus());

        iconLabel = new Label(iconArea, SWT.NONE);
        iconLabel.setBackground(iconArea.getBackground());
        iconLabel.addListener(SWT.MouseUp, (e) -> getParentShell().forceFocus());

        Composite titleArea = new Composite(contentArea, SWT.NONE);
        titleArea.setBackground(contentArea.getBackground());
        titleArea.setLayout(GridLayoutBuilder.builder()
                .numColumns(2)
                .margins(0, 0).build());
        titleArea.setLayoutData(GridDataBuilder
                .builder().align(FILL, FILL)
                .grab(true, false)
                .build());
        titleArea.addListener(SWT.MouseUp, (e) -> getParentShell().forceFocus());

        titleLabel = new Label(titleArea, SWT.NONE);
        titleLabel.setBackground(titleArea.getBackground());
        titleLabel.setLayoutData(GridDataBuilder
                .builder().align(FILL, CENTER)
                .grab(true, false)
                .build());
        titleLabel.setFont(FontUtil.getFont(FontType.DISMISSIBLE_DIALOG_TITLE_FONT, Display.getDefault()));
        titleLabel.addListener(SWT.MouseUp, (e) -> getParentShell().forceFocus());

        // Per-notification Dismiss button in the title row; showNotification shows it only when
        // exactly one notification is queued, because otherwise the footer is visible.
        dismissItem = createDismissButton(titleArea, "Dismiss");
        dismissItem.getParent().setBackground(titleArea.getBackground());


        // The link area fills the second row of the right column, under the title.
        createLinkArea(contentArea);
    }

    private void createLinkArea(Composite contentArea) {
        // Single-column holder for the message; the survey rating row is added to it later, below
        // the message.
        linkComposite = new Composite(contentArea, SWT.NONE);
        linkComposite.setLayoutData(GridDataBuilder
                .builder().align(FILL, TOP)
                .grab(true, false).build());
        linkComposite.setLayout(GridLayoutBuilder.builder()
                .margins(0, 0).spacing(0, 8).numColumns(1).build());
        linkComposite.setBackground(contentBackground());

        // SWT.WRAP lets long messages break over several lines inside the fixed dialog width.
        messageLink = new Link(linkComposite, SWT.WRAP);
        messageLink.setBackground(contentArea.getBackground());
        messageLink.setLayoutData(GridDataBuilder
                .builder().align(FILL, FILL)
                .grab(true, true).build());
        messageLink.setFont(FontUtil.getFont(FontType.DISMISSIBLE_DIALOG_MAIN_FONT, Display.getDefault()));
        messageLink.addListener(SWT.MouseUp, (e) -> getParentShell().forceFocus());
        messageLink.addSelectionListener(new LinkSelectionListener(this));
        // On Linux with a light theme, the title and message take the system list foreground
        // colour explicitly.
        if (Platform.isLinux() && !ThemeManager.INSTANCE.isDark()) {
            titleLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
            messageLink.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
        }
    }

    // таблица рейтингового опроса в 11 клеток для голосования
    private void createRatingArea(Composite linkArea) {
        // One row of 11 columns for the values 0 to 10; the negative horizontal spacing pulls
        // neighbouring cells 3 pixels into each other.
        ratingComposite = new Composite(linkArea, SWT.NONE);
        ratingComposite.setLayout(GridLayoutBuilder.defaultBuilder()
                .numColumns(11)
                .spacing(-3, 0)
                .build());
        ratingComposite.setLayoutData(GridDataBuilder
                .builder().grab(true, true).build());
        ratingComposite.setBackground(contentBackground());
        for (int i = 0; i <= 10; i++) {
            createRatingCell(i);
        }
    }

    // одна из 11 клеток
    private void createRatingCell(int ratingValue) {
        Composite ratingCell = new Composite(ratingComposite, 8);
        ratingCell.setLayout(GridLayoutBuilder.defaultBuilder().build());
        // Every cell gets the same 29 x 28 size hint and a border on all four sides.
        ratingCell.setLayoutData(GridDataBuilder
                .builder()
                .align(CENTER, CENTER)
                .hint(29, 28)
                .grab(true, true).build());
        Color cellBorder = ColorUtil.rgb(188, 188, 188);
        ratingCell.addPaintListener((e) -> PaintUtil.drawBorder(e.gc, ratingCell, cellBorder, true, true, true, true));
        PaintUtil.setBackgroundDeep(ratingCell, this.cellBackground);

        Label ratingLabel = new Label(ratingCell, 8);
        ratingLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
        ratingLabel.setText(String.valueOf(ratingValue));

        // Enter and exit are tracked on both the cell and its label, because the pointer over the
        // label is over a separate control; the selected cell keeps its selected colour.
        ratingCell.addListener(SWT.MouseEnter, (e) -> {
            if (ratingCell != selectedCell)
                PaintUtil.setBackgroundDeep(ratingCell, this.hoverCellBackground);
        });
        ratingLabel.addListener(SWT.MouseEnter, (e) -> {
            if (ratingCell != selectedCell)
                PaintUtil.setBackgroundDeep(ratingCell, this.hoverCellBackground);
        });
        ratingCell.addListener(SWT.MouseExit, (e) -> {
            if (ratingCell != selectedCell)
                PaintUtil.setBackgroundDeep(ratingCell, this.cellBackground);
        });
        ratingLabel.addListener(SWT.MouseExit, (e) -> {
            if (ratingCell != selectedCell)
                PaintUtil.setBackgroundDeep(ratingCell, this.cellBackground);
        });

        // A click on either the cell or its label selects this value.
        ratingCell.addListener(SWT.MouseUp, (e) -> selectRating(ratingValue, ratingCell));
        ratingLabel.addListener(SWT.MouseUp, (e) -> selectRating(ratingValue, ratingCell));
    }

    private void selectRating(int ratingValue, Composite ratingCell) {
        getParentShell().forceFocus();
        // Only one cell is highlighted at a time: the previously selected cell reverts to the
        // normal background before the new one is marked.
        if (selectedCell != null)
            PaintUtil.setBackgroundDeep(selectedCell, this.cellBackground);
        selectedCell = ratingCell;
        PaintUtil.setBackgroundDeep(ratingCell, this.selectedCellBackground);
        selectedRating = ratingValue;
        // Picking a value re-enables the action label that configureSurvey disables and greys out
        // while no rating exists.
        if (!actionLabel.getEnabled()) {
            actionLabel.setForeground(Theme.getColor("links", ColorUtil.rgb(68, 128, 234)));
            actionLabel.setEnabled(true);
        }
    }

    @Override
    protected void createActionArea(Composite area) {
        // Two columns: actionLabel takes the spare width and dismissLabel sits at the right;
        // configureActions later sets the action text, its handler and which labels are shown.
        ActionBarComposite actionArea = new ActionBarComposite(area, SWT.NONE);
        actionArea.setBackground(contentBackground());
        actionArea.setLayout(GridLayoutBuilder.builder()
                .numColumns(2)
                .margins(0, 0)
                .extendedMargins(15, 15, 11, 10)
                .build());
        actionArea.setLayoutData(GridDataBuilder
                .builder().align(FILL, CENTER)
                .grab(true, false)
                .build());

        actionArea.addListener(SWT.MouseUp, (e) -> getParentShell().forceFocus());

        actionArea.addPaintListener(e -> PaintUtil.drawBorder(e.gc, actionArea, borderColor,
                true, false, false, false));

        actionLabel = new Label(actionArea, SWT.NONE);
        actionLabel.setFont(FontUtil.getFont(FontType.DISMISSIBLE_DIALOG_MAIN_FONT, Display.getDefault()));
        actionLabel.setBackground(actionArea.getBackground());
        actionLabel.setForeground(Theme.getColor("links", ColorUtil.rgb(68, 128, 234)));
        actionLabel.setLayoutData(GridDataBuilder
                .builder().grab(true, false)
                .build());
        // A hand cursor on hover marks the label as clickable.
        actionLabel.addListener(SWT.MouseEnter, event -> actionLabel.setCursor(handCursor));

        dismissLabel = new Label(actionArea, SWT.NONE);
        dismissLabel.setText("Dismiss");
        // This removes only the notification currently shown, not the whole queue.
        dismissLabel.addListener(SWT.MouseUp, (event) -> {
            getParentShell().forceFocus();
            dismissCurrent();
        });
        dismissLabel.setFont(FontUtil.getFont(FontType.DISMISSIBLE_DIALOG_MAIN_FONT, Display.getDefault()));
        dismissLabel.setBackground(actionArea.getBackground());
        dismissLabel.setForeground(Theme.getColor("links", ColorUtil.rgb(68, 128, 234)));
        dismissLabel.setLayoutData(GridDataBuilder
                .builder().grab(false, false)
                .build());
        dismissLabel.addListener(SWT.MouseEnter, (event) -> dismissLabel.setCursor(handCursor));
    }

    /**
     * Advances the key iterator position + 1 times, so position 0 gives the first key; with keys
     * a, b, c, position 1 gives b. For a negative position the loop never runs and the random
     * UUID, which matches no key, is returned; a position at or past the size makes the iterator
     * throw NoSuchElementException.
     */
    private UUID notificationAt(int position) {
        Iterator<UUID> i = notifications.keySet().iterator();
        UUID result = UUID.randomUUID();
        for (; position >= 0; position--) result = i.next();
        return result;
    }

    private void dismissCurrent() {
        if (notifications.size() < 2) {
            // the last notification: remove it and close the dialog, which runs the close callback
            notifications.remove(notificationAt(0));
            close();
            // Returning here skips the onClosed call at the end, which close() has already made.
            return;
        } else {
            // remove the current one and show its neighbour
            notifications.remove(notificationAt(currentIndex));
            // If the removed entry was the last one, the index steps back to the new last entry: 3
            // entries at index 2 leave 2 entries and index 1. Otherwise the same index now points
            // at the entry that followed the removed one.
            if (currentIndex > notifications.size() - 1)
                currentIndex--;
            showNotification(currentIndex);
            // onChanged runs only in this branch, after the view has been refreshed.
            onChanged.run();
        }
        // As the constructor's contract says, the close callback also fires after each dismissal
        // that leaves the dialog open.
        if (null != onClosed)
            onClosed.run();
    }

    /**
     * Add container with arrows and {2 of 4}-like counter
     */
    private void createSwitcher(Composite footer) {
        // Three columns: back arrow, counter and forward arrow.
        Composite leftArea = new Composite(footer, SWT.NONE);
        leftArea.setBackground(footer.getBackground());
        leftArea.setLayout(GridLayoutBuilder.builder().numColumns(3).margins(0, 0).spacing(4, 0).build());
        leftArea.setLayoutData(GridDataBuilder
                .builder().align(FILL, CENTER)
                .grab(true, true).build());
        leftArea.addListener(SWT.MouseUp, (e) -> getParentShell().forceFocus());

        ToolBar backBar = (ToolBar) ToolBarFactory.INSTANCE.create(leftArea);
        backBar.setBackground(footer.getBackground());
        backBar.setLayoutData(GridDataBuilder
                .builder().grab(false, true)
                .build());
        backBar.addListener(SWT.MouseEnter, event -> backBar.setCursor(handCursor));
        ToolItem back = new ToolItem(backBar, SWT.PUSH);
        back.setImage(ImageLoader.getImage(ThemeManager.INSTANCE.getIconPath()
                + "Arrow_left.png"));
        back.setToolTipText("Previous");
        back.addListener(SWT.Selection, (event) -> {
            getParentShell().forceFocus();
            // showPrevious wraps from the first notification to the last.
            showPrevious();
        });


        counterLabel = new Label(leftArea, SWT.NONE);
        counterLabel.setBackground(footer.getBackground());
        if (Platform.isLinux() && !ThemeManager.INSTANCE.isDark())
            counterLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
        counterLabel.setLayoutData(GridDataBuilder
                .builder()
                .build());
        counterLabel.setFont(FontUtil.getFont(FontType.DISMISSIBLE_DIALOG_SWITCHER_FONT, Display.getDefault()));
        // Initial counter text; showNotification refreshes it on each switch.
        counterLabel.setText(counterText());
        counterLabel.addListener(SWT.MouseUp, (event) -> getParentShell().forceFocus());

        ToolBar forwardBar = (ToolBar) ToolBarFactory.INSTANCE.create(leftArea);
        forwardBar.setBackground(footer.getBackground());
        forwardBar.setLayoutData(GridDataBuilder
                .builder().grab(false, true)
                .build());
        forwardBar.addListener(SWT.MouseEnter, event -> forwardBar.setCursor(handCursor));
        ToolItem forward = new ToolItem(forwardBar, SWT.PUSH);
        forward.setImage(ImageLoader.getImage(ThemeManager.INSTANCE.getIconPath() + "Arrow_right.png"));
        forward.setToolTipText("Next");
        forward.addListener(SWT.Selection, (event) -> {
            getParentShell().forceFocus();
            showNext();
        });
    }

    public void addNotification(Notification notification, UUID uuid) {
        // обновление, если таковое уже имеется, сносит все предыдущие
        if (notification.getType() == NotificationType.APP_UPDATE)
            notifications.values().removeIf((v) -> v.getType() == NotificationType.APP_UPDATE);
        // An existing uuid is taken out first, so the entry moves to the newest place.
        notifications.remove(uuid);
        notifications.put(uuid, notification);
        // The added entry is now last in the map, so it is the one shown; onChanged is not run
        // here.
        showNotification(notifications.size() - 1);
    }


    private void showPrevious() {
        // From position 0 it wraps to the last entry, so with 4 entries, 0 goes to 3.
        showNotification((currentIndex != 0) ? currentIndex - 1
                : notifications.size() - 1);
    }

    private void showNext() {
        // From the last entry it wraps to 0, so with 4 entries, 3 goes to 0.
        showNotification((currentIndex != notifications.size() - 1) ? currentIndex + 1
                : 0);
    }


    public void showNotification(int position) {
        // Needs the widgets built by the create methods, and position must lie in 0 to size() - 1.
        Notification current = notifications.get(notificationAt(position));
        // set current position to notification
        currentIndex = position;
        final int notificationCount = notifications.size();
        if (footer != null) {
            if (counterLabel != null)
                counterLabel.setText(counterText());
            // The footer is shown only with two or more notifications; excluding it from the
            // layout when hidden stops it from keeping its empty space.
            footer.setVisible(notificationCount > 1);
            ((GridData) footer.getLayoutData()).exclude = !footer.isVisible();
        }
        iconLabel.setImage(current.getType().getIcon());
        titleLabel.setText(current.getTitle());
        messageLink.setText(current.getMessage());
        // The title's Dismiss button is the mirror case and is shown only for a single
        // notification.
        dismissItem.getParent().setVisible(notificationCount < 2);
        ((GridData) dismissItem.getParent().getLayoutData()).exclude = !dismissItem.getParent().isVisible();

        titleLabel.getParent().layout();
        messageLink.getParent().layout();
        // создать таблицу опроса
        if (current.getType() == NotificationType.SURVEY) {
            // The rating row is built at the first survey only and reused after that.
            if (ratingComposite == null) createRatingArea(linkComposite);
        }
        configureActions(current);
        // Shell size follows the footer: the larger size while the switcher is visible, the
        // smaller one otherwise.
        dialogSize = footer.isVisible() ? sizeWithSwitcher : sizeWithoutSwitcher;
        getShell().setSize(dialogSize);
        getShell().layout(true, true);

        updatePosition();

        // For other types the rating row is hidden and excluded, so it leaves no gap under the
        // message.
        if (ratingComposite != null) {
            ((GridData) ratingComposite.getLayoutData())
                    .exclude = current.getType() != NotificationType.SURVEY;
            ratingComposite.setVisible(current.getType() == NotificationType.SURVEY);
        }

        // The layout runs again because the rating row's visibility changed after the shell layout
        // above.
        dialogArea.layout(true, true);
    }

    private void configureActions(Notification current) {
        if (current.getActionText() != null) {
            actionLabel.setText(current.getActionText());
            // Removes the handler left by the previously shown notification, so a click runs only
            // the current one; each call adds exactly one handler, so removing the first is
            // enough.
            if (actionLabel.getListeners(SWT.MouseUp).length > 0)
                actionLabel.removeListener(SWT.MouseUp,
                        actionLabel.getListeners(SWT.MouseUp)[0]);
            // The handler captures this notification: surveys pass selectedRating to the rating
            // handler, other types run their action, and when isDismissOnAction is set the shown
            // entry is then dismissed.
            actionLabel.addListener(SWT.MouseUp, (event) -> {
                getParentShell().forceFocus();
                if (current.getType() == NotificationType.SURVEY)
                    current.getRatingHandler().accept(selectedRating);
                else
                    current.getAction().run();
                if (current.isDismissOnAction())
                    dismissCurrent();
            });
            actionLabel.setVisible(true);
            actionLabel.getParent().layout();
            if (current.getType() == NotificationType.SURVEY)
                configureSurvey();
            else if (current.getType() == NotificationType.APP_UPDATE)
                configureAppUpdate();
            else {
                ((GridData) dismissLabel.getLayoutData()).exclude = false;
                actionLabel.setForeground(Theme.getColor("links", ColorUtil.rgb(68, 128, 234)));
                actionLabel.setEnabled(true);
                dismissLabel.setVisible(true);
                actionLabel.setLayoutData(GridDataBuilder
                        .builder().grab(true, false)
                        .build());
            }
        } else {
            // Without action text only the action label is hidden.
            actionLabel.setVisible(false);
        }
    }

    private void configureSurvey() {
        ((GridData) dismissLabel.getLayoutData()).exclude = true;
        dismissLabel.setVisible(false);
        actionLabel.setLayoutData(GridDataBuilder
                .builder().grab(true, false).align(SWT.RIGHT, CENTER)
                .build());
        if (selectedRating == null) {
            actionLabel.setForeground(Theme.getColor("links", ColorUtil.rgb(189, 207, 238)));
            actionLabel.setEnabled(false);
        }
    }

    private void configureAppUpdate() {
        ((GridData) dismissLabel.getLayoutData()).exclude = true;
        dismissLabel.setVisible(false);
        actionLabel.setLayoutData(GridDataBuilder
                .builder().grab(true, false).align(SWT.LEFT, CENTER)
                .build());
        actionLabel.setForeground(Theme.getColor("links", ColorUtil.rgb(68, 128, 234)));
        actionLabel.setEnabled(true);
    }

    private String counterText() {
        // The position is shown 1-based: currentIndex 1 with 4 entries gives "Notification 2 of
        // 4".
        return "Notification " + (currentIndex + 1) +
                " of " +
                (notifications.size());
    }

    @Override
    public int open() {
        // An empty dialog is never opened and reports Window.CANCEL. When opening returns OK, the
        // newest notification is shown, and focus returns to the parent shell in either case.
        int exitCode = Window.CANCEL;
        if (notifications.size() > 0) {
            exitCode = super.open();
            if (exitCode == Window.OK)
                showNotification(notifications.size() - 1);
        }
        getParentShell().forceFocus();
        return exitCode;
    }

    @Override
    public boolean close() {
        // closeHandler runs first, then onClosed, and only then the base close; each is skipped
        // when null.
        if (null != closeHandler)
            closeHandler.run();
        if (null != onClosed)
            onClosed.run();
        return super.close();
    }

    public LinkedHashMap<UUID, Notification> getNotifications() {
        // Returns the live map, so changes made through it are not drawn until showNotification
        // runs.
        return notifications;
    }
}
