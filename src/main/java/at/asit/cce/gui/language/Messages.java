/*
 * Loads the GUI's user-facing text from a properties bundle chosen by the configured language and
 * exposes each entry as a public static String field. On first use of the class, the static
 * initializer passes the bundle name and this class to Eclipse NLS. NLS reads the bundle and, by
 * reflection, assigns each entry to the field whose name equals its key. The bundle name is built
 * from CCEConfig.CCEMAINCONFIG before that call, so the main configuration must be usable before
 * any message is read. Callers read the fields directly, and the private constructor keeps the
 * class from being instantiated.
 */
package at.asit.cce.gui.language;

import at.asit.cce.gui.configuration.CCEConfig;

import org.eclipse.osgi.util.NLS;

/**
 * Message bundle, holds message strings
 * 
 */
public class Messages extends NLS {
	/**
	 * The language suffix is read once, during class initialization, so changing the language
	 * afterwards doesn't reload the texts already bound in this class. For example, if
	 * getRealLanguage() returned "de", the base name would be
	 * at.asit.cce.gui.language.messages_de, which NLS looks up as messages_de.properties in this
	 * package. The value comes from a method call, so it isn't a compile-time constant and is
	 * assigned in textual order during class initialization. The static block that uses it must
	 * therefore stay below this declaration, or it would see null.
	 */
	private static final String BUNDLE_NAME = "at.asit.cce.gui.language.messages_" + CCEConfig.CCEMAINCONFIG.getRealLanguage(); //$NON-NLS-1$

	/**
	 * Every field from here down is bound purely by name, so it must stay public, static and
	 * non-final for NLS's reflective assignment to reach it. Renaming a field means renaming the
	 * matching key in each language's properties file. If a key is absent, NLS puts a
	 * missing-message notice in the field instead of leaving it null, so a misspelling shows up as
	 * odd text on screen rather than as an exception.
	 */
	public static String CCESecurityDeviceManagerConfig_0;
	public static String CCESecurityDeviceManagerConfig_1;
	public static String CCESecurityDeviceManagerConfig_2;
	public static String CertificateManagementView_1;
	public static String EditDecryptWizard_0;
	public static String EditDecryptWizard_1;
	public static String EncryptDecryptView_0;
	public static String EncryptDecryptView_1;
	public static String EncryptDecryptView_2;
	public static String EncryptDecryptView_3;
	public static String HostValidator_0;
	public static String KeyManagementView_1;
	/**
	 * Numeric suffixes are part of the key only and imply no sequence. Gaps such as
	 * KeysPagePresenter_1 with no _0, or KeysPageView_0 followed by _3, just mean those keys
	 * aren't declared here.
	 */
	public static String KeysPagePresenter_1;
	public static String KeysPagePresenter_2;
	public static String KeysPagePresenter_3;
	public static String KeysPagePresenter_4;
	public static String KeysPagePresenter_5;
	public static String KeysPageView_0;
	public static String KeysPageView_3;
	public static String KeysPageView_4;
	public static String KeysPageView_5;
	public static String KeysPageView_6;
	/**
	 * A field can exist here while its key is missing from one language file but present in
	 * another. The text is then correct in one language and a missing-message notice in the other,
	 * so each properties file needs every key.
	 */
	public static String LDAPSearchHandler_0;
	public static String LDAPSearchHandler_1;
	public static String LDAPServerEditingSupport_1;
	public static String LDAPServerEditingSupport_2;
	public static String LDAPServersPresenter_0;
	public static String LDAPServersPresenter_1;
	public static String LDAPServersPresenter_2;
	public static String LDAPServersView_0;
	public static String LDAPServersView_1;
	public static String LDAPServersView_2;
	public static String MainView_0;
	public static String MainView_1;
	public static String MainView_2;
	public static String MainView_3;
	public static String MainView_4;
	public static String MainView_5;
	public static String MainView_6;
	public static String MainView_7;
	public static String MainView_8;
	public static String MainView_9;
	public static String ParseCertificatesFromFileCommandHandler_3;
	public static String ParseKeysFromFileCommandHandler_2;
	public static String ParseKeysFromFileCommandHandler_3;
	public static String ParseKeysFromFileCommandHandler_4;
	public static String ParseKeysFromFileCommandHandler_5;
	public static String PortInputValidator_0;
	public static String SelectOperationCommandHandler_0;
	public static String SelectOperationCommandHandler_1;
	public static String SelectOperationCommandHandler_3;
	public static String CertificateViewerConverter_0;
	public static String CertificateViewerConverter_1;
	public static String CertificateViewerConverter_2;
	/**
	 * Declaration order has no effect on binding. CertificateViewerConverter_20 sits between _2
	 * and _3 and still receives the value of its own key.
	 */
	public static String CertificateViewerConverter_20;
	public static String CertificateViewerConverter_3;
	public static String CertificateViewerConverter_4;
	public static String CertificateViewerConverter_5;
	public static String CertificateViewerConverter_6;
	public static String CertificateViewerConverter_7;
	public static String CertificateViewerConverter_8;
	public static String CertificateViewerConverter_9;
	public static String CertificateViewerConverter_10;
	public static String CertificateViewerConverter_11;
	public static String CertificateViewerConverter_12;
	public static String CertificateViewerConverter_13;
	public static String CertificateViewerConverter_14;
	public static String CertificateViewerConverter_15;
	public static String CertificateViewerConverter_16;
	public static String CertificateViewerConverter_17;
	public static String CertificateViewerConverter_18;
	public static String CertificateViewerConverter_19;
	/**
	 * Matching is exact and case-sensitive, so the key in the properties files must use precisely
	 * the spelling CertifcateStoreActionProvider_N as declared on these lines.
	 */
	public static String CertifcateStoreActionProvider_0;
	public static String CertifcateStoreActionProvider_1;
	public static String CertifcateStoreActionProvider_2;
	public static String CertifcateStoreActionProvider_3;
	public static String CertifcateStoreActionProvider_4;
	public static String FriendlyNameValidator_0;
	public static String FullCertificateStoreActionProvider_0;
	public static String FullCertificateStoreActionProvider_1;
	public static String FullCertificateStoreActionProvider_2;
	public static String FullContainerActionProvider_0;
	public static String FullContainerActionProvider_1;
	public static String FullContainerActionProvider_2;
	public static String FullContainerActionProvider_3;
	public static String FullDecryptWizard_0;
	public static String FullDecryptWizard_1;
	public static String FullDecryptWizard_2;
	public static String FullDecryptWizard_3;
	public static String WizardEncryptContainerActionProvider_0;
	public static String WizardEncryptContainerActionProvider_1;
	public static String SecurityDeviceActionProvider_0;
	public static String SecurityDeviceActionProvider_1;
	public static String SecurityDeviceActionProvider_2;
	public static String SecurityDeviceActionProvider_3;
	public static String SecurityDeviceActionProvider_4;
	public static String SecurityDeviceActionProvider_5;
	public static String SecurityDeviceActionProvider_6;
	public static String SecurityDeviceActionProvider_7;
	public static String AddFilesToContainerAction_0;
	public static String AddKeyAction_0;
	public static String AddKeyAction_1;
	public static String AddContainer_0;
	public static String AddCertificateAction_0;
	public static String AddCertificateAction_1;
	public static String AddCertificateAction_2;
	public static String AddDirectoryToContainerAction_2;
	public static String AddGroupCommandHandler_3;
	/**
	 * The Encrypt_ keys are separate from the EncryptContainerCommandHandler_ and EncryptWizard_
	 * keys further down. A shared prefix doesn't group or share values, and each name resolves on
	 * its own.
	 */
	public static String Encrypt_0;
	public static String Encrypt_1;
	public static String Encrypt_2;
	public static String Encrypt_4;
	public static String EncryptContainerCommandHandler_11;
	public static String EncryptContainerCommandHandler_12;
	public static String EncryptContainerCommandHandler_16;
	public static String EncryptContainerCommandHandler_17;
	public static String EncryptContainerCommandHandler_3;
	public static String EncryptContainerCommandHandler_4;
	public static String EncryptContainerCommandHandler_5;
	public static String EncryptContainerCommandHandler_7;
	public static String ConfigurationPresenter_0;
	public static String ConfigurationPresenter_1;
	public static String ConfigurationPresenter_10;
	public static String ConfigurationPresenter_13;
	public static String ConfigurationPresenter_3;
	public static String ConfigurationView_0;
	public static String ConfigurationView_1;
	public static String ConfigurationView_10;
	public static String ConfigurationView_11;
	public static String ConfigurationView_2;
	public static String ConfigurationView_3;
	public static String ConfigurationView_4;
	public static String ConfigurationView_5;
	public static String ConfigurationView_7;
	public static String ConfigurationView_8;
	public static String ConfigurationView_9;
	public static String ConfigurationView_12;
	public static String ConfigurationView_13;
	public static String ConfigurationView_14;
	public static String ContainerContentAndRecipientPageView_0;
	public static String ContainerContentAndRecipientPageView_1;
	public static String ContainerContentAndRecipientPageView_2;
	public static String ContainerContentPageView_0;
	public static String ContainerView_0;
	/**
	 * A lone field such as RecipientModel_0 binds exactly like the larger groups. Adding a message
	 * means declaring one more field here and adding the same key to every language file, with
	 * nothing else to register.
	 */
	public static String RecipientModel_0;
	public static String RecipientStoreEditingSupport_0;
	public static String RecipientStoreEditingSupport_2;
	public static String RecipientStoresConfigPresenter_0;
	public static String RecipientStoresConfigPresenter_1;
	public static String RecipientStoresConfigPresenter_2;
	public static String RecipientStoresConfigPresenter_3;
	public static String RecipientStoresConfigPresenter_4;
	public static String RecipientStoresConfigPresenter_7;
	public static String RecipientStoresConfigView_0;
	public static String RecipientStoresConfigView_1;
	public static String RecipientStoresConfigView_2;
	public static String RemoveObjectHandler_5;
	public static String RevocationCheck_2;
	public static String CCECertificateManagerConfig_0;
	public static String CCECertificateManagerConfig_1;
	public static String CCECertificateManagerConfig_2;
	public static String CCECertificateManagerConfig_3;
	public static String CCECertificateManagerConfig_4;
	public static String CCECertificateManagerConfig_5;
	public static String CCECertificateManagerConfig_6;
	/**
	 * Like every other field, these are filled during class initialization of Messages. Reading
	 * one triggers initialization on first access, which in turn evaluates BUNDLE_NAME and so
	 * depends on the configuration at that moment.
	 */
	public static String CCEInstaller_0;
	public static String CCEInstaller_1;
	public static String CCEInstaller_10;
	public static String CCEInstaller_14;
	public static String CCEInstaller_2;
	public static String CCEInstaller_3;
	public static String CCEInstaller_4;
	public static String CCEInstaller_5;
	public static String CCEInstaller_7;
	public static String CCERevocationStatusFactory_0;
	public static String CCERevocationStatusFactory_1;
	public static String CCERevocationStatusFactory_11;
	public static String CCERevocationStatusFactory_12;
	public static String CCERevocationStatusFactory_13;
	public static String CCERevocationStatusFactory_14;
	public static String CCERevocationStatusFactory_15;
	public static String CCERevocationStatusFactory_16;
	public static String CCERevocationStatusFactory_17;
	public static String CCERevocationStatusFactory_18;
	public static String CCERevocationStatusFactory_19;
	public static String CCERevocationStatusFactory_2;
	public static String CCERevocationStatusFactory_3;
	public static String CCERevocationStatusFactory_4;
	public static String CCERevocationStatusFactory_5;
	public static String CCERevocationStatusFactory_6;
	public static String CCERevocationStatusFactory_7;
	public static String CCERevocationStatusFactory_8;
	public static String CCERevocationStatusFactory_9;
	public static String CCEUtils_14;
	public static String ExportCertificatesHandler_0;
	public static String ExportCertificatesHandler_1;
	public static String ExportCertificatesHandler_3;
	public static String ExportCertificatesHandler_5;
	public static String ExportCertificateStorePresenter_0;
	public static String ExportCertificateStorePresenter_1;
	public static String ExportCertificateStorePresenter_3;
	public static String ExportCertificateStorePresenter_4;
	public static String ExportCertificateStorePresenter_5;
	/**
	 * CertificateExportWizard_1 through _14 form an unbroken run with no _0. A lookup for a _0 key
	 * elsewhere would not fall back to any of these fields.
	 */
	public static String CertificateExportWizard_1;
	public static String CertificateExportWizard_2;
	public static String CertificateExportWizard_3;
	public static String CertificateExportWizard_4;
	public static String CertificateExportWizard_5;
	public static String CertificateExportWizard_6;
	public static String CertificateExportWizard_7;
	public static String CertificateExportWizard_8;
	public static String CertificateExportWizard_9;
	public static String CertificateExportWizard_10;
	public static String CertificateExportWizard_11;
	public static String CertificateExportWizard_12;
	public static String CertificateExportWizard_13;
	public static String CertificateExportWizard_14;
	public static String ExportTypeView_1;
	public static String ExportTypeView_2;
	public static String ExportTypeView_3;
	public static String ExportTypeView_4;
	public static String ExportPKCS7Presenter_0;
	public static String ExportPKCS7Presenter_1;
	public static String ExportPKCS7Presenter_2;
	public static String ExportPlainCertificatesView_0;
	public static String ExportPlainCertificatesView_1;
	public static String ExportPlainCertificatesView_2;
	public static String ExportPlainCertificatesView_3;
	public static String ExportPlainCertificatesView_4;
	public static String ExportPlainCertificatesView_5;
	public static String ExportPKCS12View_0;
	public static String ExportPKCS12View_1;
	public static String ExportPKCS12View_2;
	public static String ExportPKCS12View_3;
	public static String ExportPKCS12Presenter_0;
	public static String ExportPKCS12Presenter_1;
	/**
	 * ExportPKCS12Presenter_17 is declared among low-numbered siblings. As with the other
	 * suffixes, its number neither implies nor needs _4 through _16 to exist.
	 */
	public static String ExportPKCS12Presenter_17;
	public static String ExportPKCS12Presenter_2;
	public static String ExportPKCS12Presenter_3;
	public static String SelectLocationPage_0;
	public static String SelectLocationPagePresenter_0;
	public static String SelectLocationPagePresenter_1;
	public static String SelectLocationPagePresenter_2;
	public static String SetDefaultCertificateNameHandler_2;
	public static String SMimeMessageHandler_0;
	public static String SMimeMessageHandler_1;
	public static String SMimeMessageHandler_10;
	public static String SMimeMessageHandler_11;
	public static String SMimeMessageHandler_12;
	public static String SMimeMessageHandler_2;
	public static String SMimeMessageHandler_3;
	public static String SMimeMessageHandler_4;
	public static String SMimeMessageHandler_5;
	public static String SMimeMessageHandler_6;
	public static String SMimeMessageHandler_7;
	public static String SMimeMessageHandler_8;
	public static String SMimeMessageHandler_9;
	/**
	 * A field is bound only if its declared type is String. Changing one to another type would
	 * stop NLS from assigning it, even with the key present.
	 */
	public static String StrictFriendlyNameValidator_0;
	public static String CertificateSelectionView_0;
	public static String CertificateSelectionView_1;
	public static String ChangeSecurityDevicePWCommandHandler_10;
	public static String ChangeSecurityDevicePWCommandHandler_3;
	public static String ChangeSecurityDevicePWCommandHandler_4;
	public static String ChangeSecurityDevicePWCommandHandler_6;
	public static String ChangeSecurityDevicePWCommandHandler_7;
	public static String ChangeSecurityDevicePWCommandHandler_8;
	public static String DecryptContainerCommandHandler_2;
	public static String DecryptFilesCommandHandler_2;
	public static String DecryptFilesCommandHandler_3;
	public static String DecryptWizard_0;
	public static String DecryptWizard_1;
	public static String DecryptWizard_2;
	public static String DecryptWizard_3;
	public static String DecryptWizard_4;
	public static String DecryptWizard_5;
	public static String DecryptWizard_6;
	public static String DecryptWizard_7;
	public static String DecryptWizard_8;
	public static String DecryptWizard_9;
	public static String EncryptWizard_0;
	public static String EncryptWizard_1;
	public static String EncryptWizard_2;
	public static String EncryptWizard_3;
	public static String EncryptWizard_4;
	public static String GenerateKeyWizard_0;
	public static String GenerateKeyWizard_1;
	public static String GenerateKeyWizard_2;
	public static String GenerateKeyWizard_3;
	public static String GenerateKeyWizard_4;
	public static String KeyGenerationPage_0;
	public static String KeyGenerationPage_1;
	public static String KeyGenerationPage_2;
	public static String KeyGenerationPage_3;
	public static String KeyGenerationPage_4;
	public static String KeyGenerationPage_5;
	public static String KeyGenerationPage_6;
	public static String KeyGenerationPage_7;
	public static String KeyGenerationPage_8;
	public static String KeyGenerationPage_9;
	public static String KeyGenerationPage_10;
	public static String KeyGenerationPage_11;
	/**
	 * ValidForYearsValidator_0 holds whatever text the bundle supplies and nothing more; it has no
	 * validation behavior of its own here.
	 */
	public static String ValidForYearsValidator_0;
	public static String GUIUtils_0;
	public static String GUIUtils_1;
	public static String GUIUtils_2;
	public static String GUIUtils_3;
	public static String GUIUtils_4;
	public static String GUIUtils_5;
	public static String GUIUtils_6;
	public static String InitializeSecurityDeviceCommandHandler_0;
	public static String InitializeSecurityDeviceCommandHandler_1;
	public static String InitializeSecurityDeviceCommandHandler_11;
	public static String InitializeSecurityDeviceCommandHandler_2;
	public static String InitializeSecurityDeviceCommandHandler_3;
	public static String InitializeSecurityDeviceCommandHandler_4;
	public static String InitializeSecurityDeviceCommandHandler_5;
	public static String InitializeSecurityDeviceCommandHandler_7;
	public static String InitializeSecurityDeviceCommandHandler_8;
	public static String InitializeSecurityDeviceCommandHandler_9;
	/**
	 * UNKNOWN has no class-name prefix, so its properties key is simply UNKNOWN, and renaming it
	 * follows the same rule as any other field.
	 */
	public static String UNKNOWN;
	public static String UnlockCommandHandler_1;
	public static String JfacePassPhraseDialog_0;
	public static String JfacePassPhraseDialog_1;
	public static String JfacePassPhraseDialog_2;
	public static String OpenEditFileCommandHandler_0;
	public static String OpenEditFileCommandHandler_10;
	public static String OpenEditFileCommandHandler_11;
	public static String OpenEditFileCommandHandler_13;
	public static String OpenEditFileCommandHandler_3;
	public static String OpenEditFileCommandHandler_4;
	public static String OpenEditFileCommandHandler_6;
	/**
	 * Suffixes in this group are declared out of numeric order (_0, _1, _2, _8 ... _20, then _3,
	 * _4). This doesn't matter, because each field is matched to its key by name alone.
	 */
	public static String CCEConfiguration_0;
	public static String CCEConfiguration_1;
	public static String CCEConfiguration_2;
	public static String CCEConfiguration_8;
	public static String CCEConfiguration_9;
	public static String CCEConfiguration_10;
	public static String CCEConfiguration_11;
	public static String CCEConfiguration_12;
	public static String CCEConfiguration_13;
	public static String CCEConfiguration_14;
	public static String CCEConfiguration_15;
	public static String CCEConfiguration_16;
	public static String CCEConfiguration_17;
	public static String CCEConfiguration_18;
	public static String CCEConfiguration_20;
	public static String CCEConfiguration_3;
	public static String CCEConfiguration_4;
	public static String BackupWizard_0;
	public static String BackupWizard_1;
	public static String BackupWizard_10;
	public static String BackupWizard_11;
	public static String BackupWizard_12;
	public static String BackupWizard_13;
	public static String BackupWizard_3;
	public static String BackupWizard_4;
	public static String BackupWizard_5;
	public static String BackupWizard_6;
	public static String BackupWizard_7;
	public static String BackupWizard_8;
	public static String BackupWizard_9;
	public static String BackupOptionsPage_0;
	public static String BackupOptionsPage_1;
	public static String BackupOptionsPage_10;
	public static String BackupOptionsPage_11;
	public static String BackupOptionsPage_12;
	public static String BackupOptionsPage_13;
	public static String BackupOptionsPage_14;
	public static String BackupOptionsPage_15;
	public static String BackupOptionsPage_2;
	public static String BackupOptionsPage_3;
	public static String BackupOptionsPage_4;
	public static String BackupOptionsPage_5;
	public static String BackupOptionsPage_6;
	public static String BackupOptionsPage_7;
	public static String BackupOptionsPage_8;
	public static String BackupOptionsPage_9;
	/**
	 * CCECommand_0 through _22 form one of the few unbroken runs in this class. Removing a middle
	 * one later leaves its key unused in the bundle rather than shifting the other values.
	 */
	public static String CCECommand_0;
	public static String CCECommand_1;
	public static String CCECommand_2;
	public static String CCECommand_3;
	public static String CCECommand_4;
	public static String CCECommand_5;
	public static String CCECommand_6;
	public static String CCECommand_7;
	public static String CCECommand_8;
	public static String CCECommand_9;
	public static String CCECommand_10;
	public static String CCECommand_11;
	public static String CCECommand_12;
	public static String CCECommand_13;
	public static String CCECommand_14;
	public static String CCECommand_15;
	public static String CCECommand_16;
	public static String CCECommand_17;
	public static String CCECommand_18;
	public static String CCECommand_19;
	public static String CCECommand_20;
	public static String CCECommand_21;
	public static String CCECommand_22;
	public static String CertificateStore_1;
	public static String CertificateStore_2;
	public static String CertificateStore_3;
	public static String CertificateStore_4;
	public static String CertificateStore_5;
	public static String CommandHandler_0;
	public static String CommandHandler_1;
	public static String ExcludeGroupChildrenModifier_0;
	public static String IncludeGroupChildrenModifier_0;
	public static String ReplaceKeysModifier_0;
	public static String AddFriendlyName_0;
	public static String AddFriendlyName_1;
	public static String AddFriendlyName_2;
	public static String AddGroup_0;
	public static String AddGroup_1;
	public static String AddGroup_2;
	public static String AddRecursiveFileOperation_0;
	public static String AddRecursiveFileOperation_1;
	public static String AddRecursiveFileOperation_2;
	public static String AddRecursiveFileOperation_3;
	public static String AddRecursiveFileOperation_4;
	public static String DisplayCertificatesOperation_0;
	public static String DisplayCertificatesOperation_1;
	public static String DisplayCertificatesOperation_2;
	/**
	 * DisplayHelpOperation_0 through _34 are independent fields. NLS doesn't join them into a
	 * single text, so any combining into one help output has to be done by whoever reads them.
	 */
	public static String DisplayHelpOperation_0;
	public static String DisplayHelpOperation_1;
	public static String DisplayHelpOperation_2;
	public static String DisplayHelpOperation_3;
	public static String DisplayHelpOperation_4;
	public static String DisplayHelpOperation_5;
	public static String DisplayHelpOperation_6;
	public static String DisplayHelpOperation_7;
	public static String DisplayHelpOperation_8;
	public static String DisplayHelpOperation_9;
	public static String DisplayHelpOperation_10;
	public static String DisplayHelpOperation_11;
	public static String DisplayHelpOperation_12;
	public static String DisplayHelpOperation_13;
	public static String DisplayHelpOperation_14;
	public static String DisplayHelpOperation_15;
	public static String DisplayHelpOperation_16;
	public static String DisplayHelpOperation_17;
	public static String DisplayHelpOperation_18;
	public static String DisplayHelpOperation_19;
	public static String DisplayHelpOperation_20;
	public static String DisplayHelpOperation_21;
	public static String DisplayHelpOperation_22;
	public static String DisplayHelpOperation_23;
	public static String DisplayHelpOperation_24;
	public static String DisplayHelpOperation_25;
	public static String DisplayHelpOperation_26;
	public static String DisplayHelpOperation_27;
	public static String DisplayHelpOperation_28;
	public static String DisplayHelpOperation_29;
	public static String DisplayHelpOperation_30;
	public static String DisplayHelpOperation_31;
	public static String DisplayHelpOperation_32;
	public static String DisplayHelpOperation_33;
	public static String DisplayHelpOperation_34;
	public static String RemoveFriendlyName_0;
	public static String RemoveFriendlyName_1;
	public static String RemoveGroup_0;
	public static String RemoveGroup_1;
	public static String RemoveGroup_2;
	public static String UpdateContainerOperation_0;
	public static String UpdateContainerOperation_1;
	public static String UpdateContainerOperation_2;
	public static String UpdateContainerOperation_3;
	public static String UpdateContainerOperation_4;
	public static String UpdateContainerOperation_5;
	public static String UpdateContainerOperation_6;
	public static String UpdateContainerOperation_7;
	public static String UpdateContainerOperation_8;
	public static String UpdateContainerOperation_9;
	public static String UpdateContainerOperation_10;
	public static String UpdateContainerOperation_11;
	public static String UpdateContainerOperation_12;
	/**
	 * The lowercase prefix certificateValidity is part of the exact key. A properties entry
	 * spelled CertificateValidity_0 would not match this field.
	 */
	public static String certificateValidity_0;
	public static String certificateValidity_1;
	public static String CCECommandOperationStatus_0;
	public static String CCECommandOperationStatus_1;
	public static String CCECommandOperationStatus_2;
	public static String CCECommandOperationStatus_3;
	/**
	 * CommandProcessor_0 through _13 close the list. Any field added after these, above the static
	 * block, is picked up by the same initializeMessages call with no further change.
	 */
	public static String CommandProcessor_0;
	public static String CommandProcessor_1;
	public static String CommandProcessor_2;
	public static String CommandProcessor_3;
	public static String CommandProcessor_4;
	public static String CommandProcessor_5;
	public static String CommandProcessor_6;
	public static String CommandProcessor_7;
	public static String CommandProcessor_8;
	public static String CommandProcessor_9;
	public static String CommandProcessor_10;
	public static String CommandProcessor_11;
	public static String CommandProcessor_12;
	public static String CommandProcessor_13;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/** Private constructor */
	private Messages() {
	}
}
