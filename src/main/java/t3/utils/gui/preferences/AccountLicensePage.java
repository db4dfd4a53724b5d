/*
 * Builds the account and licence preferences page. The top area shows either a signed-out prompt
 * or the signed-in user's name and email, and below it sits a scrollable list with one view per
 * licence. updateAccountState chooses which account subsection is visible, and refreshLicenseList
 * rebuilds the licence views and reports the current LicenseInfo to statusListener. Sign-out,
 * background status checks and the licence views all end in resetAccountData, which reloads the
 * licence, detaches the account from any open AppWindow and clears MongoAppCache. While the page
 * is alive, it then refreshes the page outside Windows and runs onLicenseChanged.
 */
package t3.utils.gui.preferences;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.common.account.AccountLicense;
import t3.common.account.AccountLinks;
import t3.common.license.License;
import t3.common.licensing.dialogs.ImportLicenseDialog;
import t3.common.licensing.legacy.LegacyLicense;
import t3.dataman.gui.AppWindow;
import t3.dataman.mongodb.app.MongoAppCache;
import t3.utils.LicenseManager;
import t3.utils.Platform;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.gui.dialogs.preferences.TaskRunner;
import t3.utils.gui.dialogs.preferences.license.LicenseInfo;
import t3.utils.gui.dialogs.preferences.license.LicenseService;
import t3.utils.gui.dialogs.preferences.license.LicenseView;
import t3.utils.gui.images.ImageLoader;
import t3.utils.gui.images.ImageName;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.session.SessionManager;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.PaintUtil;

@SuppressWarnings({
    "rawtypes",
    "unchecked"
})
public class AccountLicensePage extends TaskRunner {
  private static final boolean LEGACY_ENABLED = false;
  // Receives the LicenseInfo at the end of every licence-list refresh, including the first refresh
  // during construction.
  private Consumer statusListener;
  // Signed-out, signed-in and checking subsections share one parent. Each is toggled with both
  // setVisible and its GridData exclude flag, so a hidden one takes no space.
  Composite signedOutSection;
  Composite signedInSection;
  Label emailLabel;
  private Composite accountSection;
  Composite checkingSection;
  Link manualLoginLink;
  private Composite licenseListContent;
  // Views built by the latest refresh; refreshLicenseList disposes the ones not in use and empties
  // this list before rebuilding.
  private List licenseViews = new ArrayList<>();
  private ScrolledComposite licenseScroll;
  private Link addLegacyLink;
  private Composite licenseContent;
  private Label fullNameLabel;
  // Run after each account data reset, and only while the page's root is not disposed.
  private Runnable onLicenseChanged;

  public AccountLicensePage(Composite parent, Consumer statusListener, Runnable onLicenseChanged) {
    super(parent);
    this.statusListener = statusListener;
    this.onLicenseChanged = onLicenseChanged;
    // Called only after both callbacks are stored, because the licence section already calls
    // statusListener while it is being built.
    createContents(this.parent);
  }

  @Override
  protected void createContents(Composite parent) {
    root = new Composite(parent, SWT.NONE);
    root.setLayout(GridLayoutBuilder.create().margins(25, 0).spacing(-1, 5).build());
    // The page fills the dialog's page area, so the licence list below gets the room left.
    root.setLayoutData(GridDataBuilder.create().grab(true, true).build());
    createAccountSection(root);
    PaintUtil.addSeparator(root, new org.eclipse.swt.graphics.Point(1, 1), new org.eclipse.swt.graphics.Point(0, 0));
    createLicenseSection(root);
  }

  private void createAccountSection(Composite parent) {
    // This local composite holds the title and the profile row; the field of the same name is the
    // inner column that hosts the three alternate subsections.
    Composite accountSection = new Composite(parent, SWT.NONE);
    accountSection.setLayout(GridLayoutBuilder.create().spacing(-1, 10).margins(5, 5).padding(0, 0, 0, 10).build());
    accountSection.setLayoutData(GridDataBuilder.create().grab(true, false).build());
    Composite title = new Composite(accountSection, SWT.NONE);
    title.setLayout(GridLayoutBuilder.create().margins(5, 5).build());
    title.setLayoutData(GridDataBuilder.create().grab(true, false).build());
    // Each registered block creates its control and returns the visible text paired with that
    // control.
    register(() -> {
      Label accountSectionTitle = new Label(title, SWT.NONE);
      accountSectionTitle.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
      String text = "My profile";
      accountSectionTitle.setText(text);
      return new Pair(text, accountSectionTitle);
    });
    Composite accountText = new Composite(accountSection, SWT.NONE);
    accountText.setLayout(GridLayoutBuilder.create()
      .columns(2)
      .margins(5, 0)
      .spacing(5, 5)
      .build());
    accountText.setLayoutData(GridDataBuilder.create().grab(true, false).build());
    Label image = new Label(accountText, SWT.NONE);
    image.setImage(ImageLoader.getImage(ImageName.ProfileBig));
    image.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.TOP).build());
    // Second column of accountText, next to the profile image.
    this.accountSection = new Composite(accountText, SWT.NONE);
    this.accountSection.setLayout(GridLayoutBuilder.create().build());
    this.accountSection.setLayoutData(GridDataBuilder.create().grab(true, false).build());
    signedOutSection = new Composite(this.accountSection, SWT.NONE);
    signedOutSection.setLayout(GridLayoutBuilder.create().padding(5, 5, 0, 5).spacing(0, 3).build());
    // Starts hidden and excluded; updateAccountState at the end of this method decides which
    // subsection to show.
    signedOutSection.setLayoutData(GridDataBuilder.create().grab(true, false).exclude(true).build());
    signedOutSection.setVisible(false);
    Label signedOutTitle = new Label(signedOutSection, SWT.NONE);
    signedOutTitle.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
    signedOutTitle.setText("Datavale User");
    signedOutTitle.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.TOP).build());
    // One AccountLicense instance is shared by the sign-up link and the manual login link.
    AccountLicense licenseInfo = new AccountLicense();
    register(() -> {
      String text = "Sign up or log in to My Datavale account";
      Link userAccountLink = new Link(signedOutSection, SWT.NONE);
      userAccountLink.setText("<a>" + text + "</a>");
      userAccountLink.addSelectionListener(new SignUpLinkListener(this, licenseInfo));
      return new Pair(text, userAccountLink);
    });
    signedInSection = new Composite(this.accountSection, SWT.NONE);
    signedInSection.setLayout(GridLayoutBuilder.create().padding(5, 5, 0, 5).spacing(0, 3).build());
    signedInSection.setLayoutData(GridDataBuilder.create().grab(true, false).exclude(true).build());
    signedInSection.setVisible(false);
    fullNameLabel = new Label(signedInSection, SWT.NONE);
    fullNameLabel.setFont(
        JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
    fullNameLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.TOP).build());
    Composite emailSubSection = new Composite(signedInSection, SWT.NONE);
    emailSubSection.setLayout(GridLayoutBuilder.create().columns(2).build());
    emailSubSection.setLayoutData(GridDataBuilder.create().build());
    emailLabel = new Label(emailSubSection, SWT.NONE);
    emailLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).build());
    ToolBar emailToolBar = new ToolBar(emailSubSection, SWT.FLAT | SWT.RIGHT);
    emailToolBar.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).build());
    ToolItem copyEmailButton = new ToolItem(emailToolBar, SWT.PUSH);
    copyEmailButton.setImage(ImageLoader.getImage(ImageName.Copy));
    copyEmailButton.addSelectionListener(new CopyEmailListener(this));
    copyEmailButton.setToolTipText("Copy email");
    this.register(() -> {
      String text = "Edit my profile";
      Link goToMyAccountLink = new Link(this.signedInSection, SWT.NONE);
      // The profile address goes in the href instead of a selection listener.
      goToMyAccountLink.setText("<a href=\"" + AccountLinks.INSTANCE.getMyProfile() + "\">" + text + "</a>");
      PaintUtil.decorateLink(goToMyAccountLink);
      return new Pair(text, goToMyAccountLink);
    });
    this.register(() -> {
      String text = "Sign out";
      Link signOutLink = new Link(this.signedInSection, SWT.NONE);
      signOutLink.setText("<a>" + text + "</a>");
      signOutLink.addSelectionListener(new SignOutListener(this));
      return new Pair(text, signOutLink);
    });
    checkingSection = new Composite(this.accountSection, SWT.NONE);
    checkingSection.setLayout(GridLayoutBuilder.create().spacing(0, 0).build());
    checkingSection.setLayoutData(GridDataBuilder.create().grab(true, false).exclude(true).build());
    checkingSection.setVisible(false);
    Label checkingTitle = new Label(checkingSection, SWT.WRAP);
    checkingTitle.setLayoutData(GridDataBuilder.create().build());
    checkingTitle.setText("Checking license status...");
    // Placed in accountText, spanning both columns below the image and the account column, and
    // starts hidden and excluded from layout.
    manualLoginLink = new Link(accountText, SWT.NONE);
    manualLoginLink.setText(
        "<a href=\"manually-enter-login-code\">Click here if your browser asks you to paste a login code</a>");
    manualLoginLink.addSelectionListener(new ManualLoginListener(this, licenseInfo));
    manualLoginLink.setLayoutData(GridDataBuilder.create().span(2, 1).exclude(true).build());
    manualLoginLink.setVisible(false);
    // Must run after all three subsections and both labels exist, as it touches each of them.
    updateAccountState();
  }

  // Reads the current LicenseInfo. When licensed, it shows the signed-in subsection with the name
  // (hidden when null or empty) and the email; otherwise it shows the signed-out one. The checking
  // subsection is hidden in both cases.
  private void updateAccountState() {
    LicenseInfo licenseInfo = LicenseService.getLicenseInfo();
    if (licenseInfo.isLicensed()) {
      String fullName = licenseInfo.getFullName();
      if (Strings.isNullOrEmpty(fullName)) {
        fullNameLabel.setVisible(false);
        ((GridData) fullNameLabel.getLayoutData()).exclude = true;
      } else {
        fullNameLabel.setVisible(true);
        ((GridData) fullNameLabel.getLayoutData()).exclude = false;
        fullNameLabel.setText(fullName);
      }
      // The emptiness test uses LicenseInfo's email, but the text shown comes from the account
      // details; when the email is empty the label keeps its previous text.
      if (!Strings.isNullOrEmpty(licenseInfo.getEmail())) {
        emailLabel.setText(LicenseService.getAccountDetails().getEmail());
      }
      signedOutSection.setVisible(false);
      ((GridData) signedOutSection.getLayoutData()).exclude = true;
      checkingSection.setVisible(false);
      ((GridData) checkingSection.getLayoutData()).exclude = true;
      signedInSection.setVisible(true);
      ((GridData) signedInSection.getLayoutData()).exclude = false;
    } else {
      signedInSection.setVisible(false);
      ((GridData) signedInSection.getLayoutData()).exclude = true;
      checkingSection.setVisible(false);
      ((GridData) checkingSection.getLayoutData()).exclude = true;
      signedOutSection.setVisible(true);
      ((GridData) signedOutSection.getLayoutData()).exclude = false;
    }
    // Relayout with changed and all set to true so the exclude flags set above take effect through
    // the whole page.
    root.layout(true, true);
  }

  // Refreshes the account on a named background thread so the dialog does not block. A failed
  // refresh is only logged at debug level, and resetAccountData still runs afterwards.
  final void checkLicenseStatusAsync() {
    Thread thread = new Thread(() -> {
      try {
        LicenseService.getAccountManager().refresh();
      } catch (Exception e) {
        Logger.debug(e);
      }
      // resetAccountData wraps all its work in PaintUtil.runOnUiThread, since SWT widgets may only
      // be touched from the display thread.
      resetAccountData();
    }, "Check account-based license status");
    thread.start();
  }

  // After a confirmed sign-out, plain endSession is used only when an AppWindow exists and the
  // active licence is not restricted; every other case calls endSessionAndReset.
  final void handleSignOut() {
    if (this.confirmAndSignOut()) {
      if (this.hasActiveSession() && !this.hasRestrictedLicense()) {
        SessionManager.getInstance().endSession();
      } else {
        SessionManager.getInstance().endSessionAndReset();
      }
    }
  }

  // Asks for confirmation. On yes, it logs the user out, closes the dialog's shell, resets account
  // data and returns true; on no, nothing changes and it returns false.
  private boolean confirmAndSignOut() {
    boolean confirmed = ErrorDialogs.confirm(root.getShell(), "Sign out", "Please confirm that you want to sign out from your Datavale Account.");
    if (confirmed) {
      LicenseService.getAuthManager().logUserOut();
      parent.getShell().close();
      this.resetAccountData();
      return true;
    }
    return false;
  }

  // An existing AppWindow instance counts as an active session.
  private boolean hasActiveSession() {
    return AppWindow.getInstance() != null;
  }

  private boolean hasRestrictedLicense() {
    // Wraps the single active licence in a one-element stream, so the result is true exactly when
    // that licence reports itself as restricted.
    return Collections.singletonList(LicenseService.getLicenseManager().getActiveLicense()).stream().anyMatch(license -> license.isRestricted());
  }

  // The page update and onLicenseChanged follow only while root is undisposed, which covers the
  // case where the dialog shell was closed first, as on sign-out.
  private void resetAccountData() {
    PaintUtil.runOnUiThread(() -> {
      LicenseManager.reloadLicense();
      AppWindow window = AppWindow.getInstance();
      if (window != null) {
        window.detachAccount();
      }
      MongoAppCache.clear();
      if (!root.isDisposed()) {
        // On Windows the account state and licence list are not rebuilt here; onLicenseChanged
        // still runs on every platform.
        if (!Platform.isWindows()) {
          this.updateAccountState();
          this.refreshLicenseList();
        }
        onLicenseChanged.run();
      }
    });
  }

  // Stacks the title, a toolbar with manage, refresh and copy buttons, the scrollable licence list
  // and the legacy-licence link in one column.
  private void createLicenseSection(Composite parent) {
    Composite licenseSection = new Composite(parent, SWT.NONE);
    licenseSection.setLayout(
        GridLayoutBuilder.create().spacing(-1, 5).margins(5, 5).padding(0, 0, 0, 10).build());
    licenseSection.setLayoutData(GridDataBuilder.create().grab(true, true).build());
    Composite title = new Composite(licenseSection, SWT.NONE);
    title.setLayout(GridLayoutBuilder.create().margins(5, 5).build());
    title.setLayoutData(GridDataBuilder.create().grab(true, false).build());
    register(() -> {
      Label sectionLabel = new Label(title, SWT.NONE);
      sectionLabel.setFont(
          JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
      String text = "My licenses and trials";
      sectionLabel.setText(text);
      return new Pair(text, sectionLabel);
    });
    Composite licenseSectionBody = new Composite(licenseSection, SWT.NONE);
    licenseSectionBody.setLayout(GridLayoutBuilder.create().margins(0, 0).spacing(10, 0).build());
    licenseSectionBody.setLayoutData(GridDataBuilder.create().grab(true, true).build());
    Composite toolBarParent = new Composite(licenseSectionBody, SWT.NONE);
    toolBarParent.setLayout(GridLayoutBuilder.create().margins(5, 5).build());
    toolBarParent.setLayoutData(
      GridDataBuilder.create().align(SWT.LEFT, SWT.FILL).grab(false, false).build()
    );
    ToolBar toolBar = new ToolBar(toolBarParent, SWT.FLAT | SWT.RIGHT);
    toolBar.setLayoutData(GridDataBuilder.create().grab(true, false).build());
    String manageText = "Manage license";
    ToolItem manageButton = new ToolItem(toolBar, SWT.PUSH);
    manageButton.setImage(ImageLoader.getImage(ImageName.CogWheel));
    manageButton.setText(manageText);
    manageButton.addSelectionListener(new LaunchLinkSelectionAdapter(this));
    String refreshText = "Refresh list";
    ToolItem refreshButton = new ToolItem(toolBar, SWT.PUSH);
    refreshButton.setImage(ImageLoader.getImage(ImageName.Refresh));
    refreshButton.setText(refreshText);
    refreshButton.addSelectionListener(new PageSelectionAdapter(this));
    String copyText = "Copy license info to clipboard";
    ToolItem copyButton = new ToolItem(toolBar, SWT.PUSH);
    copyButton.setImage(ImageLoader.getImage(ImageName.Copy));
    copyButton.setText(copyText);
    copyButton.addSelectionListener(new CopyLicenseInfoListener(this));
    // The theme's text colour, falling back to system black, is applied except on Linux with a
    // dark theme.
    if (!Platform.isLinux() || !ThemeManager.INSTANCE.isDark()) {
      toolBar.setForeground(Theme.getColor("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)));
    }
    // The toolbar is registered once, under the three button labels joined together.
    this.register(() -> new Pair(manageText + refreshText + copyText, toolBar));
    // Vertical scrolling only; the minimum height set in refreshLicenseList decides when the
    // scrollbar appears.
    licenseScroll = new ScrolledComposite(licenseSectionBody, SWT.V_SCROLL);
    licenseScroll.setLayoutData(GridDataBuilder.create().grab(true, true).build());
    licenseContent = new Composite(licenseScroll, SWT.NONE);
    licenseContent.setLayout(GridLayoutBuilder.create().margins(7, 5).build());
    licenseContent.setLayoutData(GridDataBuilder.create().grab(true, false).build());
    licenseListContent = new Composite(licenseContent, SWT.NONE);
    licenseListContent.setLayout(GridLayoutBuilder.create().build());
    licenseListContent.setLayoutData(GridDataBuilder.create().grab(true, false).build());
    Composite legacyLinkParent = new Composite(licenseSectionBody, SWT.NONE);
    legacyLinkParent.setLayout(GridLayoutBuilder.create().margins(5, 5).build());
    legacyLinkParent.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.FILL).grab(false, false).build());
    this.register(() -> {
      String text = "Add a legacy license";
      addLegacyLink = new Link(legacyLinkParent, SWT.NONE);
      addLegacyLink.setText("<a>" + text + "</a>");
      addLegacyLink.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.FILL).grab(false, false).build());
      addLegacyLink.addSelectionListener(new AddLegacyLinkListener(this));
      return new Pair(text, addLegacyLink);
    });
    // With expand set in both directions, the content fills the visible area and is never smaller
    // than the minimum size set later.
    licenseScroll.setContent(licenseContent);
    licenseScroll.setExpandHorizontal(true);
    licenseScroll.setExpandVertical(true);
    // Runs last because it needs licenseScroll, licenseContent and licenseListContent to exist.
    refreshLicenseList();
  }

  // Disposes old views that PaintUtil.isInUse reports as unused, then creates one LicenseView per
  // licence from LicenseService.getLicenses(true), each wired to resetAccountData.
  private void refreshLicenseList() {
    Iterator iterator = this.licenseViews.iterator();
    while (iterator.hasNext()) {
      LicenseView licenseView = (LicenseView) iterator.next();
      if (!PaintUtil.isInUse(licenseView)) {
        licenseView.dispose();
      }
    }
    // Views kept because they were in use are no longer tracked after this.
    this.licenseViews.clear();
    int heightOffset = 0;
    iterator = LicenseService.getLicenses(true).iterator();
    while (iterator.hasNext()) {
      License license = (License) iterator.next();
      LicenseView licenseView = LicenseView.create(licenseListContent, license, this::resetAccountData);
      this.licenseViews.add(licenseView);
      // legacy license entries need extra room outside Windows
      if (license instanceof LegacyLicense && !Platform.isWindows()) {
        // Assigned, not added, so several legacy licences still give a single offset: 10 on macOS,
        // 20 elsewhere.
        heightOffset = Platform.isMac() ? 10 : 20;
      }
    }
    // Lays out from inner to outer so the size computed below reflects the new views.
    licenseListContent.layout(true, true);
    licenseContent.layout(true, true);
    licenseScroll.layout(true, true);
    // Extra height is 30 on macOS and 50 otherwise. On macOS and Linux with more than one view it
    // is multiplied by the view count, so three views on Linux give 150, while Windows stays at
    // 50.
    int heightAdjust = Platform.isMac() ? 30 : 50;
    if ((Platform.isMac() || Platform.isLinux()) && licenseViews.size() > 1) {
      heightAdjust = licenseViews.size() * heightAdjust;
    }
    int height = licenseContent.computeSize(SWT.DEFAULT, SWT.DEFAULT).y + heightAdjust + heightOffset;
    // Width is the content's current width, so only the height drives scrolling.
    licenseScroll.setMinSize(licenseContent.getSize().x, height);
    // Reported after every rebuild so the caller's status display matches the list.
    this.statusListener.accept(LicenseService.getLicenseInfo());
  }

  // Reloads the licence and rebuilds the list only when the dialog's open returns 0; any other
  // result leaves everything unchanged.
  private void importLicense() {
    ImportLicenseDialog dialog = new ImportLicenseDialog(root.getShell());
    if (dialog.open() == 0) {
      LicenseManager.reloadLicense();
      refreshLicenseList();
    }
  }

  final void onImportLicenseClicked() {
    // An organisation-managed licence blocks importing with an error dialog, and no import is
    // attempted.
    if (LicenseService.getLicenseManager().isManagedByOrganization()) {
      ErrorDialogs.showError(root.getShell(), "Cannot Import a New License", "Cannot import a new license! This setting is managed by your organization administrator. Please contact your administrator if your license has expired.");
    } else {
      importLicense();
    }
  }

  // Nothing on this page is reset to defaults.
  @Override
  public void performDefaults() {

  }

  @Override
  protected void afterDefaults() {

  }
}
