/*
 * Shows the AI Helper conversation in an SWT composite whose StackLayout displays one child at a
 * time: a disabled prompt, a missing API key prompt, a chat hint, or the scrolled list of
 * messages. The constructor builds the prompt rows and picks one of them from AiSettings.
 * appendItem and addStyledOutput switch to the scroller once content arrives, and refreshState
 * picks the visible child again later. Every change to the content ends in refreshScroll, which
 * resizes the scrolled area and sets the scroll position.
 */
package t3.dataman.gui.aihelp;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.collections.CollectionUtils;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.dataman.gui.aggregation.editor.AggregationTarget;
import t3.dataman.gui.aihelper.AiHelperUtils;
import t3.dataman.gui.aihelper.ThemeColors;
import t3.dataman.gui.prompt.ChatEntry;
import t3.dataman.gui.intellishell.IntelliShellTarget;
import t3.utils.gui.ColorUtil;
import t3.utils.gui.Spinner;
import t3.utils.gui.SpinnerFactory;
import t3.utils.gui.preferences.PreferencesDialog;
import t3.utils.gui.preferences.PreferencePage;
import t3.utils.gui.images.ImageLoader;
import t3.utils.gui.images.ImageName;
import t3.utils.settings.groups.AiSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.PaintUtil;
import t3.utils.swt.StyledOutput;
import t3.utils.widgets.ToolBarFactory;
import t3.utils.analytics.EventDispatcher;

@SuppressWarnings({"unchecked"})
public class AiHelperPanel extends Composite {

	// Holds every ChatEntry appended so far, in arrival order. getItems hands out this same list,
	// and refreshState shows the conversation only while the list is non-empty.
	private final List items = new ArrayList<>();

	// Its topControl is the only visible child of container, chosen among disabledBox, apiKeyBox,
	// chatBox and scroller.
	StackLayout layout = new StackLayout();
	Composite container;	
	Composite chatBox;
	Composite apiKeyBox;
	Composite disabledBox;
	// addEnablePrompt assigns this once per prompt row, so after buildPrompts it holds the
	// apiKeyBox label, which is the one updateTopControl rewrites with the current provider name.
	Label hintLabel;
	
	ScrolledComposite scroller;
	Composite contentArea;
	Composite spinnerArea;
	// onSubmit receives a snippet's text through SaveQueryListener when its change button is
	// pressed; onRefresh runs after appended messages are placed.
	Consumer onSubmit;
	Runnable onRefresh;
	Object source;
	private final List<ToolItem> toggleItems = new ArrayList<>();



	public AiHelperPanel(Composite parent, Runnable onRefresh, Consumer onSubmit, Object source) {
		super(parent, SWT.NONE);

		this.onSubmit = onSubmit;
		this.source = source;
		this.onRefresh = onRefresh;
		buildLayout(this);
	}

	// Order matters here: the prompt rows are built and one of them is made the top control before
	// the scroller exists, which works because updateTopControl never refers to the scroller.
	private void buildLayout(Composite parent) {
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		container = new Composite(parent, SWT.NONE);
		container.setLayout(layout);
		container.setLayoutData(
				GridDataBuilder.newData()
						.align(GridData.FILL, GridData.FILL)
						.grab(true, true)
						.build());

		buildPrompts();

		updateTopControl();

		container.layout();		// initial visualization call

		scroller = new ScrolledComposite(container, SWT.V_SCROLL);
		scroller.setLayoutData(
				GridDataBuilder.newFillData()
						.align(GridData.FILL, GridData.FILL)
						.grab(true, true)
						.build());
		contentArea = new Composite(scroller, SWT.NONE);

		contentArea.setLayout(GridLayoutBuilder.create().margins(5, 5).build());
		contentArea.setLayoutData(
				GridDataBuilder.newFillData()
						.align(GridData.FILL, GridData.FILL)
						.grab(true, true)
						.build());
	}

	private Composite createRow(Composite parent) {
		Composite row = new Composite(parent, SWT.NONE);

		row.setLayout(GridLayoutBuilder.create().spacing(-1, 5).build());
		row.setLayoutData(
				GridDataBuilder.newFillData()
						.align(GridData.CENTER, GridData.CENTER)
						.grab(true, true)
						.build());
		return row;
	}

	private void buildPrompts() {
		disabledBox = createRow(container);
		addEnablePrompt(disabledBox, "AI Helper is disabled", "<a>Enable AI Helper</a>");

		apiKeyBox = createRow(container);
		// The hint uses the provider configured at construction; updateTopControl rebuilds it each
		// time the key prompt is chosen, so a later provider change is reflected.
		String providerName = AiSettings.getInstance().getAiHelperModel().getProviderName();
		String hint = formatApiKeyHint(providerName);
		addEnablePrompt(apiKeyBox, hint, "<a>Add API Key</a>");

		chatBox = createRow(container);
		addChatHint(chatBox);
	}


	// Builds one prompt row: a toolbar icon that shows whether the helper is enabled, a centred
	// hint label, and a link handled by an EnableLinkListener bound to this panel.
	private void addEnablePrompt(Composite parent, String defaultHint, String linkText) {

		ToolBar toolbar = createToolBar(parent);

		        
		// Each prompt row's icon is kept, so refreshState updates the icons of both rows.
		ToolItem toggleItem = new ToolItem(toolbar, SWT.PUSH);
		toggleItems.add(toggleItem);

		toggleItem.setImage( AiSettings.getInstance().isAiHelperEnabled()
				?  ImageLoader.getImage(ImageName.AiHelper)
				: ImageLoader.getImage(ImageName.AiHelperDisabled));
		

		hintLabel = new Label(parent, SWT.CENTER);
		hintLabel.setLayoutData(
				GridDataBuilder.newData()
						.grab(true, false)
						.align(GridData.CENTER, GridData.CENTER)
						.build());
		hintLabel.setText(defaultHint);

		Link enableLink = new Link(parent, SWT.NONE);

		enableLink.setLayoutData(
				GridDataBuilder.newData()
						.align(GridData.CENTER, GridData.BEGINNING)
						.grab(true, true)
						.build());
		enableLink.setEnabled(true);
		enableLink.setText(linkText);
		enableLink.addSelectionListener(new EnableLinkListener(this));
	}

	private void addChatHint(Composite parent) {
		ToolBar toolbar = createToolBar(parent);
		ToolItem toggleItem = new ToolItem(toolbar, SWT.PUSH);
		toggleItem.setImage(ImageLoader.getImage(ImageName.AiHelperChat));

		Label label = new Label(parent, SWT.CENTER);
		label.setLayoutData(
				GridDataBuilder.newData()
						.grab(true, true)
						.align(GridData.CENTER, GridData.BEGINNING)
						.build());
		label.setText("Build your query by chatting \nwith the AI Helper");
	}

	private ToolBar createToolBar(Composite parent) {
		ToolBar toolbar = (ToolBar) ToolBarFactory.FLAT.create(parent);
		/**
		 * This toolbar grabs both vertical and horizontal space so the icon and text
		 * are evenly spaced along the entire container, regardless of how many Widget
		 * are in there
		 **/
		toolbar.setLayoutData(
				GridDataBuilder.newData()
						.align(GridData.CENTER, GridData.END)
						.grab(true, true)
						.build());
		return toolbar;
	}

	// With true, appends a new row with a running spinner and a dimmed "Generating your query..."
	// label at the end of contentArea; with false, disposes the current spinner row if it still
	// exists.
	public void setLoading(boolean isLoading) {
		if (isLoading) {
			spinnerArea = new Composite(contentArea, SWT.NONE);
			spinnerArea.setLayout(GridLayoutBuilder.create().columns(2).build());
			spinnerArea.setLayoutData(
					GridDataBuilder.newFillData()
							.align(GridData.FILL, GridData.FILL)
							.grab(true, false)
							.build());

			Spinner spinner = SpinnerFactory.create(spinnerArea, SWT.NONE, ImageName.Spinner16x16);
			spinner.start();

			Label label = new Label(spinnerArea, SWT.NONE);
			label.setText("Generating your query...");

			Color fg = spinnerArea.getForeground();

			spinner.setForeground(ColorUtil.withAlpha(fg, 100));
			label.setForeground(ColorUtil.withAlpha(fg, 100));

		} else if (!PaintUtil.isDisposed(spinnerArea)) {
			spinnerArea.dispose();
		}

		// Refreshing without keeping the position moves the view to the bottom, where the spinner
		// row was added or removed.
		refreshScroll(false);
	}

	// Appends a batch in one pass and refreshes the scroll, the callback and the layout once at
	// the end instead of per entry; it does nothing once the container is disposed.
	public void addMessages(List messages) {
		if (PaintUtil.isDisposed(container)) {
			return;
		}
		for (ChatEntry entry : (List<ChatEntry>) messages) {
			appendItem(entry);
		}

		refreshScroll(false);
		onRefresh.run();
		layout(true, true);
	}
	
	// Single-entry variant of addMessages; here onRefresh runs before the scroll is refreshed,
	// then the whole panel is laid out again.
	public void addItem(ChatEntry entry) {
		if (PaintUtil.isDisposed(container)) {
			return;
		}
		appendItem(entry);
		onRefresh.run();
		refreshScroll(false);		
		layout(true, true);
	}

	// Records the entry and brings the scroller to the front on the first message. User messages
	// become plain text and all other messages become code blocks.
	private void appendItem(ChatEntry message) {
	    if (PaintUtil.isDisposed(container)) {
			return;
		}
		items.add(message);
		if( layout.topControl != scroller ) {
			layout.topControl = scroller;
			container.layout();	// re-layout so the scroller becomes visible
		}
		
		if (message.isUserMessage()) {
			addTextBlock(message);
		} else {
			addCodeBlock(message);
		}
	}

	public List<ChatEntry> getItems() {
		return this.items;
	}

	// Adds a dimmed styled output row, keeps the scroll position and shows the scroller. The row
	// is not recorded in items, so a later refreshState with no entries goes back to a prompt row.
	public void addStyledOutput(StyledString styledString) {
		Composite row = new Composite(contentArea, SWT.NONE);
		row.setLayout(GridLayoutBuilder.create().columns(2).spacing(0, 0).build());
		row.setLayoutData(
				GridDataBuilder.newFillData()
						.grab(true, false)
						.align(GridData.FILL, GridData.FILL)
						.build());
		StyledOutput text = new StyledOutput(row, SWT.WRAP);

		text.setLayoutData(
				GridDataBuilder.newFillData()
						.align(GridData.FILL, GridData.CENTER)
						.grab(true, true)
						.build());
		text.setForeground(ColorUtil.withAlpha(row.getForeground(), 100));

		text.setStyledText(styledString);
		refreshScroll(true);
		if( layout.topControl != scroller ) {
			layout.topControl = scroller;
			container.layout();	// re-layout so the scroller becomes visible
		}
	}

	// The width hint never drops below 500 and the minimum never below 300: 400 gives hint 500,
	// minimum 400; 200 gives 500 and 300.
	public void setWidth(int width) {
		((GridData) scroller.getLayoutData()).widthHint = Math.max(width, 500);
		((GridData) scroller.getLayoutData()).minimumWidth = Math.max(width, 300);
		refreshScroll(true);
	}

	private void addTextBlock(ChatEntry entry) {
		Text text = new Text(contentArea, SWT.WRAP);
		text.setLayoutData(
				GridDataBuilder.newFillData()
						.align(GridData.FILL, GridData.FILL)
						.grab(true, false)
						.build());
		text.setText(entry.getText());
		text.setEditable(false);
		text.setBackground(contentArea.getBackground());
		addWheelScroll(text);
	}

	// Other messages become a row holding a bordered box around the read-only snippet and a
	// bordered bar with its buttons and time label; the row is repainted once it is built.
	private void addCodeBlock(ChatEntry entry) {

		Composite row = createBlockRow();
		Composite blockBox = createBlockBox(row);
		Text snippet = createSnippetText(blockBox, entry.getText());
		addSnippetRow(row, snippet, entry);
		PaintUtil.refreshPaint(row);
	}

	private Composite createBlockRow() {
		Composite row = new Composite(contentArea, SWT.NONE);
		row.setLayout(GridLayoutBuilder.create().spacing(0, 0).build());
		row.setLayoutData(
				GridDataBuilder.newFillData()
						.align(GridData.FILL, GridData.FILL)
						.grab(true, false)
						.build());
		return row;
	}

	private Composite createBlockBox(Composite parent) {
		Composite blockBox = new Composite(parent, SWT.BORDER);
		blockBox.setLayout(GridLayoutBuilder.createCompact().margins(5, 5).build());
		blockBox.setLayoutData(
				GridDataBuilder.newData()
						.align(GridData.FILL, GridData.FILL)
						.grab(true, false)
						.build());
		blockBox.setBackground(ThemeColors.BACKGROUND_COLOR);
		return blockBox;
	}

	private Text createSnippetText(Composite parent, String snippetText) {
		Text snippet = new Text(parent, SWT.WRAP);
		snippet.setLayoutData(
				GridDataBuilder.newFillData()
						.align(GridData.FILL, GridData.FILL)
						.grab(true, false)
						.build());
		snippet.setEditable(false);
		snippet.setText(snippetText);
		snippet.addListener(SWT.FocusOut, event -> fitSnippet(snippet));
		// hoverListener is initialised at its declaration, which runs before any constructor body,
		// so it is set by the time a snippet is built.
		snippet.addMouseTrackListener(hoverListener);
		addWheelScroll(snippet);
		snippet.setBackground(parent.getBackground());
		snippet.setForeground(ThemeColors.ERROR_COLOR);
		return snippet;
	}

	// Passes wheel movement over a Text to the outer scroller at 20 pixels per notch, clamped
	// between 0 and the last page: origin 100 with count 3 gives 40, and origin 30 gives 0.
	private void addWheelScroll(Text snippet) {
		snippet.addMouseWheelListener(new MouseWheelListener() {
			@Override
			public void mouseScrolled(MouseEvent e) {
				int scrollAmount = e.count * 20;
				int currentScrollPosition = scroller.getOrigin().y;
				int newScrollPosition = Math.max(0,
						Math.min(currentScrollPosition - scrollAmount,
								scroller.getContent().getSize().y - scroller.getClientArea().height));
				scroller.setOrigin(scroller.getOrigin().x, newScrollPosition);
			}
		});
	}

	// Two columns: a toolbar with the copy and change buttons, and a toolbar aligned to the end
	// that carries the message's time label.
	private void addSnippetRow(Composite parent, Text snippet, ChatEntry entry) {
		Composite buttonRow = new Composite(parent, SWT.BORDER);
		buttonRow.setLayout(GridLayoutBuilder.create().columns(2).margins(5, 2).build());
		buttonRow.setLayoutData(
				GridDataBuilder.newFillData()
						.align(GridData.FILL, GridData.FILL)
						.grab(true, false)
						.build());
		buttonRow.setBackground(snippet.getBackground());

		ToolBar toolBar = (ToolBar) ToolBarFactory.PLAIN.create(buttonRow);
		toolBar.setBackground(snippet.getBackground());

		addCopyButton(toolBar, snippet);
		addChangeButton(toolBar, snippet);

		ToolBar labelBar = (ToolBar) ToolBarFactory.PLAIN.create(buttonRow);
		labelBar.setLayoutData(
				GridDataBuilder.newData()
						.grab(true, false)
						.align(SWT.END, GridData.FILL)
						.build());
		labelBar.setBackground(snippet.getBackground());
		addTitleItem(labelBar, entry);
	}

	private void addCopyButton(ToolBar bar, Text snippet) {
		ToolItem copyItem = new ToolItem(bar, SWT.PUSH);
		copyItem.setImage(ImageLoader.getImage(ImageName.Copy));
		copyItem.setToolTipText("Copy snippet");
		copyItem.setBackground(snippet.getBackground());
		copyItem.addSelectionListener(new CopySnippetListener(this, snippet));
	}

	private void addChangeButton(ToolBar bar, Text snippet) {
		ToolItem changeItem = new ToolItem(bar, SWT.PUSH);
		changeItem.setImage(ImageLoader.getImage(ImageName.AiHelperInsertCodeIcon));
		changeItem.setToolTipText(source instanceof AggregationTarget ? "Change pipeline" : source instanceof IntelliShellTarget ? "Change script" : "Change query");
		changeItem.setBackground(snippet.getBackground());
		changeItem.addSelectionListener(new SaveQueryListener(this, snippet));
	}
	
	// The time label is a disabled push item, so it shows text without acting as a button; the
	// toolbar reads the label from the entry again on every paint.
	private void addTitleItem(ToolBar bar, ChatEntry entry) {
		ToolItem titleItem = new ToolItem(bar, SWT.PUSH);
		titleItem.setText(entry.getTimeLabel());
		titleItem.setEnabled(false);

		Composite parent = titleItem.getParent();
	    parent.addListener(SWT.Paint, event -> refreshTitle(titleItem, entry));

	}
	
	private static void refreshTitle(ToolItem item, ChatEntry entry) {
		if( !PaintUtil.isDisposed(item)) {
			item.setText(entry.getTimeLabel());
		}
	}	

	/**
	 * Refreshes the contents of the scroller control.
	 */
	public void refreshScroll(boolean keepCurrentScroll) {
		// With keepCurrentScroll the view keeps its relative place: the ratio at the thumb's end
		// is taken before the relayout and applied to the new maximum. For example, maximum 1000,
		// thumb 200 and selection 300 give 0.5; if the maximum grows to 1600, the selection
		// becomes 800 - 200 = 600.
		ScrollBar scrollBar = scroller.getVerticalBar();
		double scrollRatio = 0;
		if (keepCurrentScroll) {
			// the ratio between the selection and the maximum scroll
			scrollRatio = scrollRatio(scrollBar);
		}
		scroller.setContent(contentArea);
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);

		// The scrolled area is the content width less 10 pixels, and the content's preferred
		// height at that width plus 20 pixels.
		scroller.setMinSize(contentArea.getSize().x-10, contentArea.computeSize(contentArea.getSize().x, SWT.DEFAULT).y+ 20);
		
		
		// Laying out the parent first makes the scroll bar's maximum and thumb reflect the new
		// minimum size before they are read below.
		scroller.getParent().layout(true, true);

		int newSelection = scrollBar.getMaximum();

		if (keepCurrentScroll) {
			newSelection = (int) (newSelection * scrollRatio);
			newSelection = Math.max(newSelection - scrollBar.getThumb(), 0);
		} else {
			// scrolls to the bottom
		}
		scrollBar.setSelection(newSelection);

		scroller.setOrigin(0, newSelection);
	}

	// Measures the thumb's bottom edge rather than its top, so a view scrolled fully down gives a
	// ratio of 1 and stays at the bottom after the content grows.
	private double scrollRatio(ScrollBar scrollBar) {
		int thumbEnd;
		
		int maximum = scrollBar.getMaximum();
		int thumb = scrollBar.getThumb();
		
		thumbEnd = scrollBar.getSelection()+thumb;
		return ((double)thumbEnd/maximum);
	}

	// Sizes the snippet to the content width and its preferred height there, resizes contentArea
	// to its new preferred height, then refreshes scrolling while keeping the relative position.
	private void fitSnippet(Text snippet) {
		int contentWidth = contentArea.getSize().x;
		Point snippetSize = snippet.computeSize(contentWidth, SWT.DEFAULT);
		snippet.setSize(contentWidth, snippetSize.y);
		int contentHeight = contentArea.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		contentArea.setSize(contentArea.getSize().x, contentHeight);
		refreshScroll(true);
	}

	private final MouseTrackAdapter hoverListener = new HighlightMouseListener(this);


	final void openSettings() {
		// opens the settings dialog on the AI Helper page
		EventDispatcher.INSTANCE.logAiHelperSettingsOpened(AiHelperUtils.getSourceType(source));
		PreferencesDialog.open(this.getShell(), PreferencePage.AIHELPER);
	}

	// The conversation is shown only while the helper is available and at least one entry exists;
	// otherwise a prompt is chosen from settings. Both prompt icons follow the current enabled
	// flag, and container.layout applies the new top control.
	public void refreshState() {
		boolean isAvailable = AiHelperUtils.isAiHelperAvailable();
		boolean hasItems = CollectionUtils.isNotEmpty(items);
		if (isAvailable && hasItems) {
			layout.topControl = scroller;
		} else {
			updateTopControl();
		}
		
		for (ToolItem toggleItem : toggleItems) {
			toggleItem.setImage( AiSettings.getInstance().isAiHelperEnabled()
					?  ImageLoader.getImage(ImageName.AiHelper)
					: ImageLoader.getImage(ImageName.AiHelperDisabled));
		}
		
		container.layout();
	}
	
	// Checks in priority order: a disabled helper shows disabledBox, an enabled helper without an
	// active provider key shows apiKeyBox with a hint for the current provider, and otherwise
	// chatBox is shown. It never selects the scroller.
	private void updateTopControl() {
		AiSettings settings = AiSettings.getInstance();
		if( !settings.isAiHelperEnabled()) {
			layout.topControl = disabledBox;
		} else if (!AiHelperUtils.hasActiveProviderKey()) {

			String providerName = settings.getAiHelperModel().getProviderName();
			String hint = formatApiKeyHint(providerName);
			hintLabel.setText(hint);
			layout.topControl = apiKeyBox;
		} else {
			layout.topControl = chatBox;
		}
	}

	private static String formatApiKeyHint(String providerName) {
		return String.format( "Add your %s API key to \nstart using the AI Helper", providerName);
	}
}
