/*
 * Builds the authentication section of an SWT connection dialog: a mode combo, a stack holding one
 * page per mechanism, an upgrade banner and a panel for visible databases. Settings come in
 * through loadSettings into plain fields. refreshFields pushes those fields into the widgets,
 * readFields pulls the edited widgets back into the fields, and applyTo copies the fields onto a
 * ConnectionContext, so readFields must run before applyTo for edits to count. Changing the combo
 * runs updateForMechanism, which swaps the visible page, carries the user name and password across
 * pages and adjusts the certificate object reached through x509Supplier.
 */
package app.utils.connman;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;
import org.pmw.tinylog.Supplier;

import t3.common.license.TrialState;
import t3.common.license.types.SpecialLicense;
import t3.dataman.gui.AppWindow;
import t3.utils.FeatureFlags;
import t3.utils.AppInfo;
import t3.utils.LicenseManager;
import t3.utils.Platform;
import t3.utils.Links;
import t3.utils.gui.FontType;
import t3.utils.gui.EnumComboBox;
import t3.utils.gui.FontUtil;
import t3.utils.gui.LayoutUtils;
import t3.utils.gui.InfoBanner;
import t3.utils.gui.images.ImageLoader;
import t3.utils.gui.images.ImageName;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.PaintUtil;
import t3.utils.widgets.ToolBarFactory;

/**
 * Holds two layers of state: the widgets of every mechanism page, which all exist at once with
 * only one shown, and a set of plain fields (mechanism, user, password, Kerberos options,
 * databases, OIDC flags) that act as the model between AuthSettings and ConnectionContext.
 */
public class AuthenticationPanel extends Composite {

   /** The upgrade banner's words for a mode the licence doesn't cover; Connect refuses such a mode with them. */
   public static final String UNLICENSED_MODE_NOTICE = "You can create, edit and test the connection to the server, but you will not be able to use it.";

   /**
    * Mechanism selector; its previous and current values drive updateForMechanism, and its value
    * is the mechanism that readMechanismFields records.
    */
   EnumComboBox comboAuthenticationModeEnhanced;
   /**
    * Security warning link, shown and kept in the layout only for NONE and SHA1, as set in
    * updateForMechanism.
    */
   Link mongoWarningLink;
   /**
    * Panel for the database-visibility options, left out of the layout entirely when the mechanism
    * is NONE.
    */
   Composite rolesPanel;

   //Panels
   // b) WEB Connection
   AuthOptionsPanel webConnPanel;
   // c) No Auth
   Composite noAuthPanel;
   // d) MongoDB Credentials
   ShaCredentialsPanel shaCredentialsPanel;
   // e) Kerberos
   Composite kerberosPnl;
   // f) X509
   Composite x509Pnl;
   // g) AWS IAM
   Composite awsPnl;

   /**
    * Kerberos credentials; the user name field upper-cases everything from the '@' on as the user
    * types.
    */
   private Text kerberosUserNameTextField;
   Text kerberosPasswordTextField;

   /**
    * AWS IAM inputs: the access key is stored as the generic username and the secret key as the
    * generic password.
    */
   private Text awsAccessKeyTextField;
   Text awsSecretKeyTextField;
   /**
    * Session token controls: the label and field stay hidden until this checkbox is ticked.
    */
   Button cbIncludeSessionToken;
   private Label lblSessionToken;
   private Text sessionTokenTextField;

   /**
    * LDAP credentials, also mapped onto the shared username and password fields.
    */
   private Text ldapUserNameTextField;
   Text ldapPasswordTextField;


   /**
    * Ticking this reveals the service name, realm, KDC and canonicalization controls;
    * refreshFields ticks it when the loaded values differ from the defaults.
    */
   Button cbOverrideDefaultSettings;
   ToolBar serviceNameHelpToolBar;
   private Label lblServiceName;
   private Label lblRealm;
   private Label lblKdc;
   private Text serviceNameTextField;
   private Text realmTextField;

   private Text kdcTextField;
   private Button cbCanonicalizeHostname;
   /**
    * Database list controls; the label, text field and caption are visible only while
    * cbShowAdditionalDatabases is ticked.
    */
   private Label lblDatabases;
   Button cbShowAdditionalDatabases;
   private Text databasesTextField;
   private Label lblForNonAdmin;
   Button cbShowAllDatabases;
   Button cbShowAuthDatabase;


   private final char nullChar = 0;
   /**
    * Character used to mask passwords; it is chosen in the constructor before any page is built,
    * because the Kerberos page and the SHA page both read it.
    */
   final char echoChar;
   /**
    * Read once at construction: when true, every reveal button is disabled and its tooltip gains a
    * notice, and the flag is also passed to the SHA page.
    */
   private final boolean passwordRevealDisabled = FeatureFlags.isPasswordRevealDisabled();

   // Data
   private AuthMechanismType selectedMechanism = AuthMechanismType.DEFAULT;
   /**
    * Shared credential fields: whichever mechanism is selected when readFields runs fills them,
    * and refreshFields copies them into every page.
    */
   private String userDb;
   private String username;
   /**
    * Starts empty rather than null, so callers of getPasswordChars get an array even before any
    * settings are loaded.
    */
   private char[] password = {};
   /**
    * Extra database names typed by the user; readFields stores an empty array when the
    * additional-databases box is unticked.
    */
   private String[] databases;
   private String serviceName;
   private String realm;
   private String kdc;
   private boolean canonicalizeHostname;
   /**
    * Only readAwsFields changes this, so reading any other mechanism keeps the token it already
    * had.
    */
   private String sessionToken;
   boolean showAllDatabases;
   boolean showAuthDatabase;

   /**
    * Returns the certificate settings object, cast to CertificateSupport at each use; every use
    * first checks get() for null, so X.509 handling is skipped when it has none.
    */
   Supplier x509Supplier;
   ConnectionContext connectionModel;
   /**
    * Banner shown when the chosen mechanism needs a higher licence; it stays hidden otherwise.
    */
   private InfoBanner ultimateInfoBanner;
   /**
    * OIDC flags; only the OIDC branch of readMechanismFields updates them from the web connection
    * page.
    */
   private boolean useIdTokenForOidc;
   private boolean targetEndpointTrusted;
   private boolean internetRestricted;

   public AuthenticationPanel(Composite parent, ConnectionContext connectionModel, Supplier x509Supplier, Supplier settingsModel) {
      super(parent, SWT.NONE);

      this.x509Supplier = x509Supplier;
      this.connectionModel = connectionModel;

      // Settings are loaded before any widget exists, so the OIDC page below can be preset from
      // the loaded flags.
      AuthSettings authSettings = (AuthSettings)settingsModel.get();
      loadSettings(authSettings);

      // Layout
      this.setLayout(GridLayoutBuilder.fillDefaults()
         .numColumns(4)
         .equalWidth(false)
         .margins(10,10)
         .spacing(5, 5)
         .extendedMargins(0, 0, 0, 0)
         .create());
      // 1) Auth Mode
      createAuthModeSelector(this);
      // Stack Layout
      this.authStackComposite = new Composite(this, SWT.NONE);
      // The stack spans all four columns and grabs extra space, so the page shown takes whatever
      // room the dialog offers.
      authStackComposite.setLayoutData(GridDataBuilder.fillDefaults().span(4, 1).indent(0, 5).grab(true, true).create());
      StackLayout stackLayout = new StackLayout();
      authStackComposite.setLayout(stackLayout);

      // A filled round character masks passwords on Mac and Windows; every other platform gets
      // '*'.
      if(Platform.isMac() || Platform.isWindows()) {
         this.echoChar = '\u25cf';
      } else {
         echoChar = '*';
      }
      // Panel sub areas
      webConnPanel = new AuthOptionsPanel(authStackComposite);
      webConnPanel.setIdTokenSelected(useIdTokenForOidc);
      webConnPanel.setTrustedSelected(targetEndpointTrusted);
      webConnPanel.setRestrictedSelected(internetRestricted);
      noAuthPanel = createNoAuthPanel(authStackComposite);
      shaCredentialsPanel = new ShaCredentialsPanel(authStackComposite, nullChar, echoChar, passwordRevealDisabled);
      kerberosPnl = createKerberosPanel(authStackComposite);
      awsPnl = createAwsPanel(authStackComposite);
      ldapPanel = createLdapPanel(authStackComposite);
      x509Pnl = createX509Panel(authStackComposite);
      // The empty page is shown first; the real page appears only once updateForMechanism runs,
      // which setSettings triggers through refreshFields.
      stackLayout.topControl = noAuthPanel;

      // Created after the stack so the banner appears below the page area.
      createInfoBanner(this);

      this.rolesPanel = createRolesPanel(this);
      rolesPanel.setLayoutData(GridDataBuilder.fillDefaults().span(4, 1).create());

   }

   /**
    * Adds the upgrade banner with an empty message and hides it; showUltimateUpgradeNotice fills
    * in the text and makes it visible.
    */
   private void createInfoBanner(Composite parent) {
      this.ultimateInfoBanner = new InfoBanner(parent, "", ImageName.Warning, null, SWT.WRAP);
      ultimateInfoBanner.setVisible(false);
   }


   /**
    * Adds the mode row, warning link and separator straight into parent and returns parent itself,
    * not a new composite.
    */
   public Composite createAuthModeSelector(Composite parent) {
      Label lblAuthenticationMode = new Label(parent, SWT.NONE);
      lblAuthenticationMode.setText("Authentication Mode:");
      // NONE, SHA256, SHA1 and X509 are always offered; the ROBO flag hides Kerberos, LDAP, AWS
      // and OIDC, and OIDC also needs its own flag.
      List<AuthMechanismType> authMechs =  new ArrayList<>();
      authMechs.add(AuthMechanismType.NONE);
      authMechs.add(AuthMechanismType.SHA256);
      authMechs.add(AuthMechanismType.SHA1);
      authMechs.add(AuthMechanismType.X509);
      if(!FeatureFlags.ROBO.isEnabled()) {
         authMechs.add(AuthMechanismType.KERBEROS);
         authMechs.add(AuthMechanismType.LDAP);
         authMechs.add(AuthMechanismType.MONGODB_AWS);
         if(FeatureFlags.MONGODB_OIDC.isEnabled()) {
            authMechs.add(AuthMechanismType.OIDC);
         }
      }
      // The combo starts on NONE and labels each entry with its licence-aware display name, which
      // refresh can recompute after a licence change.
      comboAuthenticationModeEnhanced = new EnumComboBox<>(parent, authMechs, AuthMechanismType.NONE, AuthMechanismType::getDisplayNameWithLicenseRestriction);
      comboAuthenticationModeEnhanced.setLayoutData(GridDataBuilder.fillDefaults().span(3, 1).grab(true, false).create());
      // Every user change in the combo rebuilds the page through updateForMechanism.
      comboAuthenticationModeEnhanced.addSelectionHandler(mechanism -> updateForMechanism());


      this.mongoWarningLink = new Link(parent, SWT.NONE);
      mongoWarningLink.setLayoutData(GridDataBuilder.fillDefaults().span(4, 1).create());
      mongoWarningLink.setFont(FontUtil.getFont(FontType.SPECIAL_INFO_MESSAGE_FONT, Display.getCurrent()));
      mongoWarningLink.setText("You have chosen an authentication method which might make your MongoDB instance vulnerable to attacks."
              + "\n" + "Please refer to the <a>MongoDB Security Checklist</a> to help secure your database(s).");
      // The link's click is handled by SecurityChecklistLinkListener, given this panel.
      mongoWarningLink.addSelectionListener(new SecurityChecklistLinkListener(this));


      // The separator spans all four columns; the second point is passed through to PaintUtil as
      // given.
      PaintUtil.addSeparator(parent, new Point(4, 1), new Point(0, 5));

      return parent;
   }

   /**
    * The NONE page is an empty composite, so nothing is shown below the combo for that mode.
    */
   private Composite createNoAuthPanel(Composite parent) {
      return new Composite(parent, SWT.NONE);
   }

   /**
    * Forwards straight to the OIDC page's widget; the stored targetEndpointTrusted field is
    * updated only by readFields.
    */
   public void setTrustedSelected(boolean trusted) {
      this.webConnPanel.setTrustedSelected(trusted);
   }

   public void setRestrictedSelected(boolean restricted) {
      this.webConnPanel.setRestrictedSelected(restricted);
   }

   public void setIdTokenSelected(boolean idToken) {
      this.webConnPanel.setIdTokenSelected(idToken);
   }

   /**
    * Builds the Kerberos page on a four-column grid: user name, password with a reveal button, a
    * spacer row, the override checkbox and then the optional service settings.
    */
   private Composite createKerberosPanel(Composite parent) {
      Composite panel = new Composite(parent, SWT.NONE);
      panel.setLayout(GridLayoutBuilder.swtDefaults()
         .numColumns(4)
         .spacing(5, 5)
         .create());
      Label lblUserName = new Label(panel, SWT.NONE);
      lblUserName.setText("User name:");
      kerberosUserNameTextField = (Text)ToolBarFactory.TEXT.create(panel);
      kerberosUserNameTextField.setLayoutData(GridDataBuilder.swtDefaults()
         .align(SWT.FILL, SWT.CENTER)
         .grab(true, false)
         .span(3, 1)
         .create());
      // Upper-case everything from the '@' on (the realm part)
      kerberosUserNameTextField.addModifyListener(event -> {
         String text = this.kerberosUserNameTextField.getText();
         String newText = text;
         int pos = text.indexOf('@');
         if (pos >= 0) {
            newText = text.substring(0, pos) + text.substring(pos).toUpperCase();
         }
         if (!newText.equals(text)) {
            // setText moves the caret, so its position is saved first and restored after the
            // rewrite to keep typing in place.
            int caretPos = this.kerberosUserNameTextField.getSelection().x;
            this.kerberosUserNameTextField.setText(newText);
            this.kerberosUserNameTextField.setSelection(caretPos);
         }
      });

      Label lblPassword = new Label(panel, SWT.NONE);
      lblPassword.setText("Password (optional):");
      Composite compositePassword = new Composite(panel, SWT.NONE);
      compositePassword.setLayoutData(GridDataBuilder.swtDefaults()
         .align(SWT.FILL, SWT.TOP)
         .grab(true, false)
         .span(3, 1)
         .create());
      compositePassword.setLayout(GridLayoutBuilder.fillDefaults()
         .numColumns(2)
         .equalWidth(false)
         .margins(0, 0)
         .spacing(0, 5)
         .extendedMargins(0, 0, 0, 0)
         .create());

      // Created as a plain text field and masked with echoChar by hand, unlike the AWS and LDAP
      // secrets, which use the PASSWORD factory.
      kerberosPasswordTextField = (Text)ToolBarFactory.TEXT.create(compositePassword);
      kerberosPasswordTextField.setLayoutData(GridDataBuilder.fillDefaults()
         .align(SWT.FILL, SWT.TOP)
         .grab(true, false)
         .span(1, 1)
         .create());
      kerberosPasswordTextField.setEchoChar(this.echoChar);

      ToolBar tb = (ToolBar)ToolBarFactory.TOOLBAR.create(compositePassword);
      tb.setLayoutData(GridDataBuilder.fillDefaults()
         .align(SWT.RIGHT, SWT.CENTER)
         .grab(false, false)
         .create());

      ToolItem toolItem = new ToolItem(tb, SWT.PUSH);
      toolItem.setImage(ImageLoader.getImage(ImageName.ShowPassword));
      // The reveal button's behaviour lives in KerberosPasswordRevealListener; this code only sets
      // up its icon, enabled state and tooltip.
      toolItem.addSelectionListener(new KerberosPasswordRevealListener(this, toolItem));
      String tooltip = "In most cases, you won't have to provide the password when using Kerberos authentication.\n"
         + "\n"
         + "However, in some cases, Nimbus Desk might have to request a Kerberos ticket in your name from the KDC.\n"
         + "\n"
         + "Passwords are encrypted for storage.\n"
         + "\n"
         + "If you preferred we didn't store the password, leave this field blank.\n"
         + "You will then be prompted for a password on demand.";
      // With reveal disabled, the button is greyed out and the tooltip is prefixed with a notice
      // explaining why.
      if (passwordRevealDisabled) {
         toolItem.setEnabled(false);
         tooltip = "The option to reveal passwords has been disabled in this installation.\n" + "\n" + tooltip;
      }

      PaintUtil.setHelpTooltip(tb, tooltip, 200);
      // An invisible label and three empty labels fill all four cells of one row, putting a gap
      // before the override checkbox.
      Label lblAuthenticationMode = new Label(panel, SWT.NONE);
      lblAuthenticationMode.setText("Authentication Mode:");
      lblAuthenticationMode.setVisible(false);
      new Label(panel, SWT.NONE);
      new Label(panel, SWT.NONE);
      new Label(panel, SWT.NONE);
      // Toggling is handled by OverrideDefaultSettingsListener; refreshFields also sets this box
      // from the loaded values.
      cbOverrideDefaultSettings = new Button(panel, SWT.CHECK);
      cbOverrideDefaultSettings.setLayoutData(GridDataBuilder.swtDefaults()
         .span(4, 1)
         .create());
      cbOverrideDefaultSettings.setText("Override default settings");
      cbOverrideDefaultSettings.addSelectionListener(new OverrideDefaultSettingsListener(this));

      lblServiceName = new Label(panel, SWT.NONE);
      lblServiceName.setText("Service Name:");
      // The service name takes two columns so its help toolbar can sit in the fourth.
      serviceNameTextField = (Text)ToolBarFactory.TEXT.create(panel);
      serviceNameTextField.setLayoutData(GridDataBuilder.fillDefaults()
         .align(SWT.FILL, SWT.CENTER)
         .grab(true, false)
         .span(2, 1)
         .create());

      serviceNameHelpToolBar = (ToolBar)ToolBarFactory.TOOLBAR.create(panel);
      serviceNameHelpToolBar.setLayoutData(GridDataBuilder.fillDefaults()
         .align(SWT.RIGHT, SWT.CENTER)
         .grab(false, false)
         .create());
      PaintUtil.setHelpTooltip(serviceNameHelpToolBar,
         "This is used when the service's name is different that the default 'mongodb'.");

      lblRealm = new Label(panel, SWT.NONE);
      lblRealm.setText("REALM:");
      realmTextField = (Text)ToolBarFactory.TEXT.create(panel);
      realmTextField.setLayoutData(GridDataBuilder.fillDefaults()
         .align(SWT.FILL, SWT.CENTER)
         .grab(true, false)
         .span(3, 1)
         .create());

      lblKdc = new Label(panel, SWT.NONE);
      lblKdc.setText("KDC:");
      kdcTextField = (Text)ToolBarFactory.TEXT.create(panel);
      kdcTextField.setLayoutData(GridDataBuilder.fillDefaults()
         .align(SWT.FILL, SWT.CENTER)
         .grab(true, false)
         .span(3, 1)
         .create());

      cbCanonicalizeHostname = new Button(panel, SWT.CHECK);
      cbCanonicalizeHostname.setLayoutData(GridDataBuilder.fillDefaults()
         .align(SWT.FILL, SWT.CENTER)
         .grab(true, false)
         .span(4, 1)
         .create());
      cbCanonicalizeHostname.setText("Enable hostname canonicalization");


      // The service settings start hidden; the override checkbox is what reveals them.
      this.setServiceFieldsVisible(false);

      return panel;
   }




   /**
    * Shows or hides the service name, realm, KDC and canonicalization controls as one group. Their
    * space stays reserved because their layout data is left unchanged.
    */
   public void setServiceFieldsVisible(boolean visible) {
      lblServiceName.setVisible(visible);
      serviceNameTextField.setVisible(visible);
      serviceNameHelpToolBar.setVisible(visible);
      lblRealm.setVisible(visible);
      realmTextField.setVisible(visible);
      lblKdc.setVisible(visible);
      kdcTextField.setVisible(visible);
      cbCanonicalizeHostname.setVisible(visible);
   }


   /**
    * Builds the AWS page: the access key, the secret key with a reveal button, a spacer, the
    * session token checkbox and then the hidden token row.
    */
   private Composite createAwsPanel(Composite parent) {

      Composite panel = new Composite(parent, SWT.NONE);
      panel.setLayout(GridLayoutBuilder.swtDefaults()
         .numColumns(4)
         .spacing(5, 5)
         .create());

      Label lblAccessKeyID = new Label(panel, SWT.NONE);
      lblAccessKeyID.setText("Access Key ID:");

      awsAccessKeyTextField = (Text)ToolBarFactory.TEXT.create(panel);
      awsAccessKeyTextField.setLayoutData(GridDataBuilder.fillDefaults()
         .align(SWT.FILL, SWT.CENTER)
         .grab(true, false)
         .span(3, 1)
         .create());

      Label lblSecretAccessKey = new Label(panel, SWT.NONE);
      lblSecretAccessKey.setText("Secret Access Key:");

      Composite compositeSecretKey = new Composite(panel, SWT.NONE);
      compositeSecretKey.setLayoutData(GridDataBuilder.swtDefaults()
         .align(SWT.FILL, SWT.TOP)
         .grab(true, false)
         .span(3, 1)
         .create());
      compositeSecretKey.setLayout(GridLayoutBuilder.fillDefaults()
         .numColumns(2)
         .equalWidth(false)
         .margins(0, 0)
         .spacing(0, 5)
         .extendedMargins(0, 0, 0, 0)
         .create());

      // The secret key uses the PASSWORD factory, so this code does not set its echo character.
      awsSecretKeyTextField = (Text)ToolBarFactory.PASSWORD.create(compositeSecretKey);
      awsSecretKeyTextField.setLayoutData(GridDataBuilder.swtDefaults()
         .align(SWT.FILL, SWT.TOP)
         .grab(true, false)
         .span(1, 1)
         .create());

      ToolBar tb = (ToolBar)ToolBarFactory.TOOLBAR.create(compositeSecretKey);
      tb.setLayoutData(GridDataBuilder.swtDefaults()
         .align(SWT.RIGHT, SWT.CENTER)
         .grab(false, false)
         .create());

      ToolItem toolItem = new ToolItem(tb, SWT.PUSH);
      toolItem.setImage(ImageLoader.getImage(ImageName.ShowPassword));
      toolItem.addSelectionListener(new AwsSecretRevealListener(this, toolItem));
      String tooltip = "Secret access keys are encrypted for storage.\n"
         + "\n"
         + "If you prefer we didn't store the key, leave this field blank.\n"
         + "You will then be prompted for a secret key when you attempt to connect to the server.";
      if (passwordRevealDisabled) {
         toolItem.setEnabled(false);
         tooltip = "The option to reveal passwords has been disabled in this installation.\n" + "\n" + tooltip;
      }
      PaintUtil.setHelpTooltip(tb, tooltip, 200);

      // An empty row across all four columns separates the keys from the session token option.
      this.addSpacer(panel, 4);

      cbIncludeSessionToken = new Button(panel, SWT.CHECK);
      cbIncludeSessionToken.setLayoutData(GridDataBuilder.swtDefaults()
         .span(4, 1)
         .create());
      cbIncludeSessionToken.setText("Include session token");
      // SessionTokenToggleListener handles the checkbox; refreshFields ticks it whenever a
      // non-empty token was loaded.
      cbIncludeSessionToken.addSelectionListener(new SessionTokenToggleListener(this));


      lblSessionToken = new Label(panel, SWT.NONE);
      lblSessionToken.setText("Session Token (optional):");
      lblSessionToken.setVisible(false);

      // The token field spans two of the three columns after its label, so it ends short of the
      // right edge.
      sessionTokenTextField = (Text)ToolBarFactory.TEXT.create(panel);
      sessionTokenTextField.setLayoutData(GridDataBuilder.fillDefaults()
         .align(SWT.FILL, SWT.CENTER)
         .grab(true, false)
         .span(2, 1)
         .create());
      sessionTokenTextField.setVisible(false);

      return panel;
   }


   /**
    * Shows or hides the token label and field together; readAwsFields ignores their text unless
    * the checkbox is ticked.
    */
   protected void setSessionTokenVisible(boolean visible) {
      lblSessionToken.setVisible(visible);
      sessionTokenTextField.setVisible(visible);
   }

   /**
    * Adds an empty label spanning colSpan columns, so one row of the grid holds nothing.
    */
   private void addSpacer(Composite panel, int colSpan) {
      Label spacer = new Label(panel, SWT.NONE);
      spacer.setLayoutData(GridDataBuilder.fillDefaults()
         .span(colSpan, 1)
         .create());
   }


   // When it uses LDAP
   private Composite createLdapPanel(Composite parent) {

      Composite panel = new Composite(parent, SWT.NONE);
      panel.setLayout(GridLayoutBuilder.swtDefaults()
         .numColumns(4)
         .spacing(5, 5)
         .create());

      Label lblUserName = new Label(panel, SWT.NONE);
      lblUserName.setText("User name:");
      ldapUserNameTextField = (Text)ToolBarFactory.TEXT.create(panel);
      ldapUserNameTextField.setLayoutData(GridDataBuilder.fillDefaults()
         .align(SWT.FILL, SWT.CENTER)
         .grab(true, false)
         .span(3, 1)
         .create());


      Label lblPassword = new Label(panel, SWT.NONE);
      lblPassword.setText("Password:");
      Composite compositePassword = new Composite(panel, SWT.NONE);
      compositePassword.setLayoutData(GridDataBuilder.fillDefaults()
         .align(SWT.FILL, SWT.TOP)
         .grab(true, false)
         .span(3, 1)
         .create());
      compositePassword.setLayout(GridLayoutBuilder.fillDefaults()
         .numColumns(2)
         .equalWidth(false)
         .margins(0, 0)
         .spacing(0, 5)
         .extendedMargins(0, 0, 0, 0)
         .create());

      ldapPasswordTextField = (Text)ToolBarFactory.PASSWORD.create(compositePassword);
      ldapPasswordTextField.setLayoutData(GridDataBuilder.fillDefaults()
         .align(SWT.FILL, SWT.TOP)
         .grab(true, false)
         .span(1, 1)
         .create());

      ToolBar tb = (ToolBar)ToolBarFactory.TOOLBAR.create(compositePassword);
      tb.setLayoutData(GridDataBuilder.fillDefaults()
         .align(SWT.RIGHT, SWT.CENTER)
         .grab(false, false)
         .create());

      ToolItem toolItem = new ToolItem(tb, SWT.PUSH);
      toolItem.setImage(ImageLoader.getImage(ImageName.ShowPassword));
      toolItem.addSelectionListener(new LdapPasswordRevealListener(this, toolItem));
      String tooltip = "Passwords are encrypted for storage.\n"
         + "\n"
         + "If you preferred we didn't store the password, leave this field blank.\n"
         + "You will then be prompted for a password when you attempt to connect to the server.";
      if (passwordRevealDisabled) {
         toolItem.setEnabled(false);
         tooltip = "The option to reveal passwords has been disabled in this installation.\n" + "\n" + tooltip;
      }
      PaintUtil.setHelpTooltip(tb, tooltip, 200);

      // Filler: an invisible label plus an empty label spanning three columns fill one row, and
      // the last label takes a cell of the next.
      Label lblAuthenticationMode = new Label(panel, SWT.NONE);
      lblAuthenticationMode.setText("Authentication Mode:");
      lblAuthenticationMode.setVisible(false);
      new Label(panel, SWT.NONE).setLayoutData(GridDataBuilder.fillDefaults()
         .span(3, 1)
         .create());
      new Label(panel, SWT.NONE).setText("");

      return panel;
   }


   /**
    * The X.509 page only explains that certificates are set elsewhere; its link, handled by
    * SslTabLinkListener, points the user to the SSL tab.
    */
   private Composite createX509Panel(Composite parent) {

      Composite panel = new Composite(parent, SWT.NONE);
      panel.setLayout(GridLayoutBuilder.swtDefaults()
         .spacing(5, 5)
         .create());

      Link link = new Link(panel, SWT.NONE);
      link.setLayoutData(GridDataBuilder.fillDefaults()
         .create());
      link.setText("X.509 Authentication requires SSL in order to work.\n"
         + "\n"
         + "Both the Root CA Certificate as well as the Client Certificate are necessary.\n"
         + "\n"
         + "You should set these in the <a>SSL tab</a>.\n");
      link.addSelectionListener(new SslTabLinkListener(this));

      return panel;
   }

   /**
    * Builds the database-visibility panel: a separator, three checkboxes in a two-column sub-grid,
    * then the database names field and its caption.
    */
   private Composite createRolesPanel(Composite parent) {
      Composite panel = new Composite(parent, SWT.NONE);
      panel.setLayout(GridLayoutBuilder.swtDefaults()
         .numColumns(4)
         .create());
      PaintUtil.addSeparator(panel, new Point(4, 1), new Point(0, 5));
      Composite checkboxPanel = new Composite(panel, SWT.NONE);
      checkboxPanel.setLayoutData(GridDataBuilder.fillDefaults()
         .grab(true, false)
         .span(4, 1)
         .create());
     checkboxPanel.setLayout(LayoutUtils.gridLayout(2));
      this.cbShowAuthDatabase = new Button(checkboxPanel, SWT.CHECK);
      this.cbShowAuthDatabase.setText("Always show the authentication database of the user account");
      this.cbShowAuthDatabase.setLayoutData(GridDataBuilder.swtDefaults()
              .span(2, 1)
              .create());
      this.cbShowAuthDatabase.addSelectionListener(new ShowAuthDatabaseListener(this));

      cbShowAllDatabases = new Button(checkboxPanel, SWT.CHECK);
      cbShowAllDatabases.setText("Always show all databases and collections defined in roles of the user account");
      cbShowAllDatabases.setLayoutData(GridDataBuilder.swtDefaults()
         .span(2, 1)
         .create());
      cbShowAllDatabases.addSelectionListener(new ShowAllDatabasesListener(this));

      // Given no layout data, this checkbox takes one of the two sub-grid columns; it also decides
      // whether the database field row is shown.
      this.cbShowAdditionalDatabases = new Button(checkboxPanel, SWT.CHECK);
      this.cbShowAdditionalDatabases.setText("Manually list additional visible databases by their names");
      this.cbShowAdditionalDatabases.addSelectionListener(new ShowAdditionalDatabasesListener(this));
      // The help tooltip is attached to the checkbox panel and names the product through AppInfo.
      PaintUtil.setHelpTooltip(checkboxPanel, String.format("Non-admin users typically are not authorized to list the names of the databases on the server.%n"
         + "%n"
         + "In most cases, %s will discover the databases visible to these users automatically. However, in some cases (e.g. when connecting to a secondary), such user information isn't available.%n"
         + "%n"
         + "For these cases, you can manually specify the database names that should be visible to the user here.",
              AppInfo.getProductName()), 450);
      this.lblDatabases = new Label(panel, SWT.NONE);
      this.lblDatabases.setText("Databases:");
      this.databasesTextField = (Text)ToolBarFactory.TEXT.create(panel);
      this.databasesTextField.setLayoutData(GridDataBuilder.fillDefaults()
              .grab(true, false)
              .span(3, 1)
              .create());

      // An empty cell in the first column puts the caption directly under the text field.
      new Label(panel, SWT.NONE);
      this.lblForNonAdmin = new Label(panel, SWT.NONE);
      this.lblForNonAdmin.setText("Databases visible for non-admin users (comma-separated)");
      this.lblForNonAdmin.setLayoutData(GridDataBuilder.fillDefaults()
              .grab(true, false)
              .span(3, 1)
              .create());
      return panel;
   }

   /**
    * Shows or hides the database label, field and caption; their space stays reserved because
    * their layout data is left unchanged.
    */
   private void setRolesFieldsVisible(boolean visible) {
      lblDatabases.setVisible(visible);
      databasesTextField.setVisible(visible);
      lblForNonAdmin.setVisible(visible);
   }

   /**
    * The exclude flag is set before the parent lays out, so a hidden panel gives up its space
    * instead of leaving a blank gap. When shown, the database row follows the additional-databases
    * checkbox; when hidden, the row is hidden too.
    */
   protected void setRolesPanelVisible(boolean visible) {
      GridData ld = ((GridData)rolesPanel.getLayoutData());
      ld.exclude = !visible;
      rolesPanel.getParent().layout(false);
      rolesPanel.setVisible(visible);
      if (visible) {
         setRolesFieldsVisible(cbShowAdditionalDatabases.getSelection());
      } else {
         setRolesFieldsVisible(false);
      }
   }

   /**
    * Runs on every combo change and from refreshFields. It shows the warning for weak modes,
    * carries credentials from the old page to the new one, switches the stack, updates the
    * certificate object and the upgrade banner, and then grows the dialog to fit.
    */
   protected void updateForMechanism() {
      StackLayout stackLayout = (StackLayout) authStackComposite.getLayout();
      AuthMechanismType oldMech = (AuthMechanismType)comboAuthenticationModeEnhanced.getPreviousValue();
      AuthMechanismType newMech = (AuthMechanismType)comboAuthenticationModeEnhanced.getSelectedValue();

      // The warning is both hidden and excluded from the layout, so it takes no space for the
      // other modes.
      boolean visible = newMech == AuthMechanismType.NONE || newMech == AuthMechanismType.SHA1;
      final GridData ld = ((GridData)mongoWarningLink.getLayoutData());
      ld.exclude = !visible;
      mongoWarningLink.setVisible(visible);


      // Carry the credentials entered for the previous mechanism over to the new one
      String oldUserName = null;
      char[] oldPassword = null;
      switch(oldMech) {
      case MONGODB_AWS:
         oldUserName = awsAccessKeyTextField.getText().strip();
         oldPassword = awsSecretKeyTextField.getTextChars();
         break;
      case KERBEROS:
         oldUserName = kerberosUserNameTextField.getText().strip();
         oldPassword = kerberosPasswordTextField.getTextChars();
         break;
      case LDAP:
         oldUserName = ldapUserNameTextField.getText().strip();
         oldPassword = ldapPasswordTextField.getTextChars();
         break;
      case SHA1:
      case SHA256:
         oldUserName = shaCredentialsPanel.getUsername().strip();
         oldPassword = shaCredentialsPanel.getPassword();
         break;
      }

      switch(newMech) {
         case NONE:
            stackLayout.topControl = noAuthPanel;
            break;
         case KERBEROS:
            stackLayout.topControl = kerberosPnl;
            if(oldUserName != null) {
               kerberosUserNameTextField.setText(oldUserName);

            }
            if(oldPassword != null) {
               kerberosPasswordTextField.setTextChars(oldPassword);

            }
            break;
         case LDAP:
            stackLayout.topControl = ldapPanel;
            if(oldUserName != null) {
               ldapUserNameTextField.setText(oldUserName);
            }
            if(oldPassword != null) {
               ldapPasswordTextField.setTextChars(oldPassword);
            }
            break;
         case MONGODB_AWS:
            stackLayout.topControl = awsPnl;
            if(oldUserName != null) {
               awsAccessKeyTextField.setText(oldUserName);
            }
            if(oldPassword != null) {
               awsSecretKeyTextField.setTextChars(oldPassword);
            }
            break;
         case SHA1:
         case SHA256:
            stackLayout.topControl = shaCredentialsPanel.getPanel();
            if(oldUserName != null) {
               shaCredentialsPanel.setUsername(oldUserName);
            }
            if(oldPassword != null) {
               shaCredentialsPanel.setPassword(oldPassword);

            }
            break;
         case OIDC:
            stackLayout.topControl = webConnPanel.getPanel();
            break;
         case X509:
            stackLayout.topControl = x509Pnl;
            // Choosing X509 turns SSL on in the certificate object and asks it to update its
            // state, since this mode depends on it.
            if(x509Supplier.get() != null) {
               ((CertificateSupport) x509Supplier.get()).setSslEnabled(true);
               ((CertificateSupport) x509Supplier.get()).updateState();
            }
            break;
         // Reached only for a value that no case above handles, such as DEFAULT; the stack keeps
         // its previous page.
         default:
            Logger.error("comboAuthenticationMode: index out of range");
            break;
      }
      // Scrubbing
      if(oldPassword != null) Arrays.fill(oldPassword, ' ');


      // Only NONE hides the database-visibility panel.
      setRolesPanelVisible(newMech != AuthMechanismType.NONE);
      // The client certificate and key password become required only for X509. On leaving X509,
      // the client certificate's enabled state goes back to the use-client-certificate checkbox.
      if(x509Supplier.get() != null) {
         ((CertificateSupport) x509Supplier.get()).setClientCertificateOptional(newMech != AuthMechanismType.X509);
         ((CertificateSupport) x509Supplier.get()).setClientKeyPasswordOptional(newMech != AuthMechanismType.X509);
         ((CertificateSupport) x509Supplier.get()).setX509Authentication(newMech == AuthMechanismType.X509);
         if (newMech != AuthMechanismType.X509) {
            ((CertificateSupport) x509Supplier.get()).setClientCertificateEnabled(((CertificateSupport) x509Supplier.get()).isUseClientCertificateSelected());
         }
      }
      // The banner is shown when the licence-aware display name contains the marker text checked
      // here, meaning the mode isn't covered; any other mode hides it.
      if(newMech.getDisplayNameWithLicenseRestriction().contains("Nimbus Desk")) {
         showUltimateUpgradeNotice();
      } else {
         ultimateInfoBanner.setVisible(false);
      }
      // The panel and the stack are both laid out in full so that the new top page and the changed
      // exclusions take effect.
      layout(true, true);
      authStackComposite.layout(true, true);
      // The dialog grows to the new page, which the size it opened with can cut off.
      Point wanted = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
      // The shell only grows. Example: wanted 600x500 with a current size of 700x400 gives
      // 700x500.
      getShell().setSize(Math.max(wanted.x, getShell().getSize().x), Math.max(wanted.y, getShell().getSize().y));
   }


   /**
    * Fills and shows the upgrade banner. The message also offers re-enabling the trial when the
    * trial is disabled, and each link is identified by its href text.
    */
   private void showUltimateUpgradeNotice() {
      ultimateInfoBanner.setVisible(true);
      TrialState trialState = new TrialState();
      if (trialState.isTrialDisabled()) {
         ultimateInfoBanner
            .setMessage(UNLICENSED_MODE_NOTICE + "\n<a href=\"upgrade-ultimate\">Upgrade to Ultimate</a> to use this authentication method or <a href=\"enable-trial\">re-enable your free trial</a>.");
      } else {
         ultimateInfoBanner
            .setMessage(UNLICENSED_MODE_NOTICE + "\n<a href=\"upgrade-ultimate\">Upgrade to Ultimate</a> to use this authentication method.");
      }
      ultimateInfoBanner.setLinkHandler((Consumer<SelectionEvent>) event -> {
         switch(event.text) {
            case "upgrade-ultimate" -> {
               // SpecialLicense holders get their own upgrade link; everyone else gets the
               // standard one, opened through the system's default handler.
               Links upgradeLink = LicenseManager.getLicense() instanceof SpecialLicense ? Links.UPGRADE_ULTIMATE_SPECIAL : Links.UPGRADE_ULTIMATE;
               Program.launch(upgradeLink.getUrl());
            }
            case "enable-trial" -> {
               // Re-enables the trial and reloads the licence. The views are refreshed only when
               // the main window exists; otherwise the banner stays up until the mode changes.
               trialState.setTrialDisabled(false);
               LicenseManager.reloadLicense();

               AppWindow instance = AppWindow.getInstance();
               if (instance!= null) {

                  instance.refreshLicenseView();
                  // Refreshing the combo recomputes the licence-aware display names after the
                  // licence reload.
                  comboAuthenticationModeEnhanced.refresh();
                  ultimateInfoBanner.setVisible(false);
                  ConnectionManager.getInstance().getView().refresh();
               }
            }
         }
      });
   }

     /**
      * Returns the mechanism recorded by the last loadSettings or readFields, not the combo's live
      * value.
      */
     public AuthMechanismType getSelectedMechanism() {
      return selectedMechanism;
   }

   /**
    * Returns the field's array itself, so changes made through the result affect this panel's
    * stored password.
    */
   public char[] getPasswordChars() {
      return password;
   }

   /**
    * Copies the model fields, not the widgets, onto newContext. The Kerberos and session token
    * values are copied whatever the mechanism, and the certificate paths are copied only when
    * x509Supplier provides an object.
    */
   public void applyTo(ConnectionContext newContext) {
      newContext.setAuthMechanism(selectedMechanism);
      // AWS always writes the fixed "$external" user database, whatever userDb holds.
      if (AuthMechanismType.MONGODB_AWS.equals(selectedMechanism)) {
         newContext.setUserDb("$external");
      } else {
         newContext.setUserDb(userDb);
      }
      newContext.setUsername(username);

      newContext.setKerberosRealm(realm);
      newContext.setKerberosKdc(kdc);
      newContext.setKerberosServiceName(serviceName);
      newContext.setKerberosHostnameCanonicalization(canonicalizeHostname);
      newContext.setSessionToken(sessionToken);

      if (x509Supplier.get() != null) {
         newContext.setClientCertPath(((CertificateSupport) x509Supplier.get()).getClientCertificatePath());
         newContext.setRootCaCertPath(((CertificateSupport) x509Supplier.get()).getRootCaCertificatePath());
         newContext.setUseClientCertPassword(((CertificateSupport) x509Supplier.get()).isClientCertificatePasswordUsed());
      }
      newContext.setDatabases(databases);


      newContext.setShowAllDatabases(showAllDatabases);
      newContext.setShowAuthDatabase(showAuthDatabase);

      newContext.setUseIdTokenForOidc(useIdTokenForOidc);
      newContext.setTargetEndpointTrusted(targetEndpointTrusted);
      newContext.getInternetRestrictions().setEnabled(internetRestricted);
   }

   /**
    * Pushes the model fields into the widgets. The combo is set first and updateForMechanism runs,
    * then every credential page is overwritten with the same loaded username and password, so each
    * page starts from the stored values.
    */
   public void refreshFields() {
      comboAuthenticationModeEnhanced.setSelectedValue(selectedMechanism);
      updateForMechanism();
      // The user database is written to the SHA page only when the stored mechanism is SHA1 or
      // SHA256.
      if(AuthMechanismType.SHA256.equals(selectedMechanism) || AuthMechanismType.SHA1.equals(selectedMechanism)) {
         shaCredentialsPanel.setUserDb(userDb);
      }
      shaCredentialsPanel.setUsername(this.username);
      shaCredentialsPanel.setPassword(password);
      ldapUserNameTextField.setText(this.username);
      ldapPasswordTextField.setTextChars(password);
      kerberosUserNameTextField.setText(this.username);
      kerberosPasswordTextField.setTextChars(password);
      awsAccessKeyTextField.setText(this.username);
      awsSecretKeyTextField.setTextChars(password);
      sessionTokenTextField.setText(Strings.nullToEmpty(sessionToken));

      // Any non-empty token ticks the checkbox and shows the token row; null or empty hides it.
      boolean withToken = !Strings.isNullOrEmpty(sessionToken);
      cbIncludeSessionToken.setSelection(withToken);
      setSessionTokenVisible(cbIncludeSessionToken.getSelection());

      // Defaults: no realm, no KDC, the default service name and no canonicalization
      boolean useCustomServiceName = !(Strings.isNullOrEmpty(realm) && Strings.isNullOrEmpty(kdc)
            && !Strings.isNullOrEmpty(serviceName) && Objects.equals(serviceName, ConnectionContext.defaultServiceName())
            && !canonicalizeHostname);

      cbOverrideDefaultSettings.setSelection(useCustomServiceName);
      setServiceFieldsVisible(useCustomServiceName);
      this.kdcTextField.setText(this.kdc);
      this.realmTextField.setText(this.realm);
      this.serviceNameTextField.setText(this.serviceName);
      cbCanonicalizeHostname.setSelection(this.canonicalizeHostname);


      this.databasesTextField.setText(ConnectionContext.joinHosts(getDatabases()));
      // Example: stored databases {"admin", "sales"} show as joined text and tick the
      // additional-databases box; an empty array leaves it unticked.
      boolean haveExtraDatabases = getDatabases().length > 0;
      this.cbShowAdditionalDatabases.setSelection(haveExtraDatabases);
      this.cbShowAllDatabases.setSelection(this.showAllDatabases);
      this.cbShowAuthDatabase.setSelection(this.showAuthDatabase);

      // Run after the checkbox states are set, because setRolesPanelVisible reads
      // cbShowAdditionalDatabases to decide on the database row.
      setRolesPanelVisible(!this.getSelectedMechanism().equals(AuthMechanismType.NONE));
      this.setIdTokenSelected(useIdTokenForOidc);
      this.setTrustedSelected(targetEndpointTrusted);
      this.setRestrictedSelected(internetRestricted);
   }

   public String[] getDatabases() {
      return databases;
   }

   /**
    * Copies every value from authSettings into the model fields without touching any widget;
    * refreshFields must follow for the widgets to show them.
    */
   public void loadSettings(AuthSettings authSettings) {
      this.selectedMechanism = authSettings.getAuthMechanism();
      this.userDb = authSettings.getUserDb();
      this.username = authSettings.getUsername();
      this.password = authSettings.getPassword();
      this.kdc = authSettings.getKerberosKdc();
      this.realm = authSettings.getKerberosRealm();
      this.serviceName = authSettings.getKerberosServiceName();
      this.canonicalizeHostname = authSettings.isKerberosHostnameCanonicalization();
      this.sessionToken = authSettings.getSessionToken();
      this.databases = authSettings.getDatabases();
      this.showAuthDatabase = authSettings.isShowAuthDatabase();
      this.showAllDatabases = authSettings.isShowAllDatabases();

      this.useIdTokenForOidc = authSettings.isUseIdTokenForOidc();
      this.targetEndpointTrusted = authSettings.isTargetEndpointTrusted();
      this.internetRestricted = authSettings.isInternetRestricted();

   }

   /**
    * Pulls the widgets into the model. The shared credentials are cleared first, so NONE, OIDC and
    * X509 leave no stale password. The Kerberos service settings are read whatever the mode, and
    * the mechanism's own fields come next.
    */
   public void readFields() {
      // Reset the generic credentials; the selected mechanism fills them in again
      this.username = "";
      this.userDb = "";
      this.password = new char[0];

      this.realm = this.realmTextField.getText().strip();

      this.kdc = this.kdcTextField.getText().strip();
      this.serviceName = this.serviceNameTextField.getText().strip();
      this.canonicalizeHostname = this.cbCanonicalizeHostname.getSelection();

      readMechanismFields();

      // With the box unticked, any text left in the databases field is dropped and an empty array
      // is stored.
      if (this.cbShowAdditionalDatabases.getSelection()) {
         this.databases = ConnectionContext.splitHosts(this.databasesTextField.getText());
      } else {
         this.databases = new String[0];
      }

      this.showAllDatabases = this.cbShowAllDatabases.getSelection();
      this.showAuthDatabase = this.cbShowAuthDatabase.getSelection();
   }
   /**
    * Records the combo's mechanism and reads only that page's widgets. NONE keeps the cleared
    * values, and only OIDC updates the three OIDC flags.
    */
   private void readMechanismFields() {
      this.selectedMechanism = (AuthMechanismType)comboAuthenticationModeEnhanced.getSelectedValue();
      switch(selectedMechanism) {
         case NONE -> {
         }
         case LDAP -> {
            this.username = ldapUserNameTextField.getText().strip();
            this.password = ldapPasswordTextField.getTextChars();
         }
         case KERBEROS -> {
            this.username = kerberosUserNameTextField.getText().strip();
            this.password = kerberosPasswordTextField.getTextChars();
         }
         case SHA1, SHA256 -> readShaFields();
         case MONGODB_AWS -> readAwsFields();
         case X509 -> readX509Fields();
         case OIDC -> {
            this.useIdTokenForOidc = webConnPanel.isIdTokenSelected();
            this.targetEndpointTrusted = webConnPanel.isTrustedSelected();
            this.internetRestricted = webConnPanel.isRestrictedSelected();
         }

      }
   }

   /**
    * For X509 the username is the certificate's subject name, with null turned into an empty
    * string; it stays empty when there is no certificate object.
    */
   private void readX509Fields() {
      if (x509Supplier.get() != null) {
         this.username = Strings.nullToEmpty(((CertificateSupport) x509Supplier.get()).getCertificateSubjectName());
      }
   }

   /**
    * The user database, user name and password all come from the SHA page; the first two are
    * stripped of surrounding whitespace.
    */
   private void readShaFields() {
      this.userDb = this.shaCredentialsPanel.getUserDb().strip();
      this.username = this.shaCredentialsPanel.getUsername().strip();
      this.password = this.shaCredentialsPanel.getPassword();
   }


   /**
    * The access key is stripped but the token is stored as typed; an unticked checkbox clears the
    * token to null.
    */
   private void readAwsFields() {
      this.username = this.awsAccessKeyTextField.getText().strip();
      this.password = this.awsSecretKeyTextField.getTextChars();
      if (cbIncludeSessionToken.getSelection()) {
         this.sessionToken = sessionTokenTextField.getText();
      } else {
         this.sessionToken = null;
      }
   }


   // Panels
   Composite authStackComposite;
   Composite ldapPanel;



   /**
    * Null settings are replaced by a fresh AuthSettings. Loading and then refreshing puts the
    * model fields and the widgets back in step.
    */
   public void setSettings(AuthSettings settingsModel) {
      AuthSettings settings = settingsModel != null ? settingsModel : new AuthSettings();
      loadSettings(settings);
      refreshFields();
   }

}
