/*
 * Wires the application together as a singleton and starts it. The constructor stores itself as
 * the shared instance, builds the main presenter, and maps each command type to a handler class.
 * It also registers event listeners on the EventBus and then installs the crypto providers and
 * loads configuration. go() builds the certificate store and security device model trees on hidden
 * shells. With command-line arguments it publishes them as CommandEvents and shuts down; without
 * any, it opens the main shell and runs the SWT event loop until that shell is disposed. The
 * lazily created shell and display, the cached model roots and the single active message dialog
 * are state shared by every caller of getInstance().
 */
package at.asit.cce.gui.controller;

import at.asit.cce.api.certstore.ROCertStore;
import at.asit.cce.api.provider.KeyDerivationOnCardSecurityProvider;
import at.asit.cce.api.securitydevice.mocca.APDUCitizenCard;
import at.asit.cce.gui.configuration.CCECertificateManagerConfig;
import at.asit.cce.gui.configuration.CCEConfig;
import at.asit.cce.gui.configuration.CCESecurityDeviceManagerConfig;
import at.asit.cce.gui.configuration.imageprovider.ImageProvider;
import at.asit.cce.gui.controller.commandhandler.factory.CommandHandlerFactory;
import at.asit.cce.gui.controller.commandhandler.gui.HelpOperationCommandHandler;
import at.asit.cce.gui.controller.commandhandler.gui.SelectOperationCommandHandler;
import at.asit.cce.gui.controller.commandhandler.gui.ShowCertificateManagementGUICommandHandler;
import at.asit.cce.gui.controller.commandhandler.gui.ShowConfigurationGUICommandHandler;
import at.asit.cce.gui.controller.commandhandler.gui.ShowEncryptDecryptGUICommandHandler;
import at.asit.cce.gui.controller.commandhandler.gui.ShowKeyManagementGUICommandHandler;
import at.asit.cce.gui.controller.commandhandler.gui.ShowLDAPServersCommandHandler;
import at.asit.cce.gui.controller.commandhandler.gui.ShowPKICommandHandler;
import at.asit.cce.gui.controller.commandhandler.gui.ShowRecipientStoresConfigCommandHandler;
import at.asit.cce.gui.controller.commandhandler.jobs.DeleteJob;
import at.asit.cce.gui.controller.commandhandler.jobs.SecurityDeviceRefresh;
import at.asit.cce.gui.controller.commandhandler.manager.AddCertificatesCommandHandler;
import at.asit.cce.gui.controller.commandhandler.manager.AddContainerCommandHandler;
import at.asit.cce.gui.controller.commandhandler.manager.AddFilesToContainerCommandHandler;
import at.asit.cce.gui.controller.commandhandler.manager.AddGroupCommandHandler;
import at.asit.cce.gui.controller.commandhandler.manager.AddKeyCommandHandler;
import at.asit.cce.gui.controller.commandhandler.manager.ChangeSecurityDevicePWCommandHandler;
import at.asit.cce.gui.controller.commandhandler.manager.DecryptContainerCommandHandler;
import at.asit.cce.gui.controller.commandhandler.manager.DecryptFilesCommandHandler;
import at.asit.cce.gui.controller.commandhandler.manager.DecryptFilesFromModelCommandHandler;
import at.asit.cce.gui.controller.commandhandler.manager.EncryptContainerCommandHandler;
import at.asit.cce.gui.controller.commandhandler.manager.ExportCertificatesHandler;
import at.asit.cce.gui.controller.commandhandler.manager.GenerateKeyCommandHandler;
import at.asit.cce.gui.controller.commandhandler.manager.InitializeSecurityDeviceCommandHandler;
import at.asit.cce.gui.controller.commandhandler.manager.LoadFilesCommandHandler;
import at.asit.cce.gui.controller.commandhandler.manager.LockCommandHandler;
import at.asit.cce.gui.controller.commandhandler.manager.OpenEditFileCommandHandler;
import at.asit.cce.gui.controller.commandhandler.manager.ParseCertificatesFromFileCommandHandler;
import at.asit.cce.gui.controller.commandhandler.manager.ParseContainersFromFilesHandler;
import at.asit.cce.gui.controller.commandhandler.manager.ParseKeysFromFileCommandHandler;
import at.asit.cce.gui.controller.commandhandler.manager.RemoveObjectHandler;
import at.asit.cce.gui.controller.commandhandler.manager.SearchForSecurityDeviceCommandHandler;
import at.asit.cce.gui.controller.commandhandler.manager.SetAutomaticTrustCommandHandler;
import at.asit.cce.gui.controller.commandhandler.manager.SetDefaultCertificateNameHandler;
import at.asit.cce.gui.controller.commandhandler.manager.SetExplicitTrustCommandHandler;
import at.asit.cce.gui.controller.commandhandler.manager.ShowCertificateDetailsCommandHandler;
import at.asit.cce.gui.controller.commandhandler.manager.UnlockCommandHandler;
import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.controller.commands.gui.HelpOperationCommand;
import at.asit.cce.gui.controller.commands.gui.SelectOperationCommand;
import at.asit.cce.gui.controller.commands.gui.ShowCertificateManagementGUICommand;
import at.asit.cce.gui.controller.commands.gui.ShowConfigurationGUICommand;
import at.asit.cce.gui.controller.commands.gui.ShowEncryptDecryptGUICommand;
import at.asit.cce.gui.controller.commands.gui.ShowKeyManagementGUICommand;
import at.asit.cce.gui.controller.commands.gui.ShowLDAPServersGUICommand;
import at.asit.cce.gui.controller.commands.gui.ShowPKIGUICommand;
import at.asit.cce.gui.controller.commands.gui.ShowRecipientStoresConfigCommand;
import at.asit.cce.gui.controller.commands.manager.AddCertificatesCommand;
import at.asit.cce.gui.controller.commands.manager.AddContainerCommand;
import at.asit.cce.gui.controller.commands.manager.AddFilesToContainerCommand;
import at.asit.cce.gui.controller.commands.manager.AddGroupCommand;
import at.asit.cce.gui.controller.commands.manager.AddKeyCommand;
import at.asit.cce.gui.controller.commands.manager.ChangeSecurityDevicePWCommand;
import at.asit.cce.gui.controller.commands.manager.DecryptContainerCommand;
import at.asit.cce.gui.controller.commands.manager.DecryptFilesCommand;
import at.asit.cce.gui.controller.commands.manager.DecryptFilesFromModelCommand;
import at.asit.cce.gui.controller.commands.manager.EncryptContainerCommand;
import at.asit.cce.gui.controller.commands.manager.ExportCertificatesCommand;
import at.asit.cce.gui.controller.commands.manager.GenerateKeyCommand;
import at.asit.cce.gui.controller.commands.manager.InitializeSecurityDeviceCommand;
import at.asit.cce.gui.controller.commands.manager.LoadFilesCommand;
import at.asit.cce.gui.controller.commands.manager.LockCommand;
import at.asit.cce.gui.controller.commands.manager.OpenEditFileCommand;
import at.asit.cce.gui.controller.commands.manager.ParseCertificateFilesCommand;
import at.asit.cce.gui.controller.commands.manager.ParseContainersFromFilesCommand;
import at.asit.cce.gui.controller.commands.manager.ParseKeyFilesCommand;
import at.asit.cce.gui.controller.commands.manager.RemoveObjectCommand;
import at.asit.cce.gui.controller.commands.manager.SearchForMatchingSecurityDevicesCommand;
import at.asit.cce.gui.controller.commands.manager.SetAutomaticTrustCommand;
import at.asit.cce.gui.controller.commands.manager.SetDefaultCertificateNameCommand;
import at.asit.cce.gui.controller.commands.manager.SetExplicitTrustCommand;
import at.asit.cce.gui.controller.commands.manager.ShowCertificateDetailsCommand;
import at.asit.cce.gui.controller.commands.manager.UnlockCommand;
import at.asit.cce.gui.controller.events.CommandEvent;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.controller.events.ICCEEvent;
import at.asit.cce.gui.controller.events.SecurityDeviceChangedEvent;
import at.asit.cce.gui.controller.events.UpdateGUIEvent;
import at.asit.cce.gui.controller.listener.CCECommandListener;
import at.asit.cce.gui.controller.listener.ISecurityDeviceChanger;
import at.asit.cce.gui.controller.listener.SecurityDeviceRefreshListener;
import at.asit.cce.gui.installation.CCEInstaller;
import at.asit.cce.gui.presenter.common.IPresenter;
import at.asit.cce.gui.presenter.main.MainPresenter;
import at.asit.cce.gui.presenter.main.MainView;
import at.asit.cce.gui.presenter.managers.certstore.presenter.CertificateStorePresenter;
import at.asit.cce.gui.presenter.managers.certstore.presenter.CertificateStoreView;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateStoreModel;
import at.asit.cce.gui.presenter.managers.common.model.securitydevice.HardwareKeyModel;
import at.asit.cce.gui.presenter.managers.common.model.securitydevice.SecurityDeviceModel;
import at.asit.cce.gui.presenter.managers.securitydevice.presenter.SecurityDevicePresenter;
import at.asit.cce.gui.presenter.managers.securitydevice.presenter.SecurityDeviceView;
import at.asit.cce.gui.presenter.wizards.encrypt.DecryptWizard;

import iaik.cms.SecurityProvider;
import iaik.security.ec.provider.ECCelerate;
import iaik.security.provider.IAIK;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Singleton application controller: registers command handlers and event
 * listeners, initializes the configuration and runs the main window.
 */
public class AppController {
	
	/**
	 * Built in the constructor around a new MainView; go() hands it the main shell before the
	 * first command is published.
	 */
	protected MainPresenter mainPresenter;
	/**
	 * Only stored and returned here; this controller never reads it itself.
	 */
	protected IPresenter currentDetailsPresenter;
	/**
	 * Shared instance; the constructor assigns it as well, so building an AppController directly
	 * replaces whatever instance getInstance() returned before.
	 */
	protected static AppController appController;
	/**
	 * Keyed by the presenter's runtime class, so there is at most one presenter per class and
	 * adding a second one of the same class replaces the first.
	 */
	protected HashMap<Class<?>, IPresenter> presenterMap;
	/**
	 * Static, but reassigned by every constructor call before anything that logs runs.
	 */
	protected static Logger logger;
	
	/**
	 * Root of the security device models; null until getSecurityDeviceModels builds it, or until
	 * it is set from outside.
	 */
	protected BasicModel securityDeviceModels;
	/**
	 * Root of the certificate store models; rebuilt when null or when a forced rebuild is
	 * requested.
	 */
	protected BasicModel certificateStoreModels;
	protected SecurityDevicePresenter currentSecurityDevicePresenter;
	/**
	 * Null or empty means no command-line operation, so go() opens the main window.
	 */
	protected String[] commandLineParameters;
	/**
	 * Created together with display in getCurrentShell; both stay null until then.
	 */
	protected Shell shell;
	protected Display display;
	/**
	 * Read only when the security device models are first built, so changing it afterwards affects
	 * no refresher already scheduled or skipped.
	 */
	protected boolean useSecurityDeviceRefresher;
	/**
	 * Holds at most one dialog; a new one is accepted only after clearActiveMessageDialog has
	 * closed the previous one.
	 */
	protected MessageDialog activeMessageDialog;
	/**
	 * Hidden shell that hosts the certificate store presenter's widgets; kept so it can be
	 * disposed before a rebuild.
	 */
	private Shell certificateStoreShell;
	
	/**
	 * registers all commands and listeners and initializes the configuration
	 */
	public AppController(){
		// Assigned first so that init() can log configuration errors.
		logger = Logger.getLogger(this.getClass());
		
		// Published before the remaining setup so that any getInstance() call made during it
		// returns this object instead of constructing a second controller.
		appController = this;
		
		mainPresenter = new MainPresenter(new MainView());
		presenterMap = new HashMap<Class<?>, IPresenter>();
		// Defaults to true; callers that want no APDU refresh must turn it off before the security
		// device models are first built.
		useSecurityDeviceRefresher=true;
		
		// Both mappings and listeners are in place before go() publishes its first CommandEvent.
		defineCommands();
		defineListeners();
		
		// Runs last, after handlers and listeners are registered.
		init();
    }
	
	/**
	 * Retrieves the current active shell (or creates one)
	 */
	public Shell getCurrentShell(){
		// A parentless Shell is bound to the thread's default display; that display is remembered
		// so the event loop and getCurrentDisplay use the same one.
		if(shell == null || display == null){
			shell = new Shell();
			display  = shell.getDisplay();
			shell.setLayout(new FillLayout());
			shell.setText("A-SIT CCE " + CCEInstaller.VERSION_STRING);
			shell.setImage(ImageProvider.getInstance().getImage("locked_small"));
		}
		// Prefers whichever shell currently has focus, so a dialog opened from another window gets
		// that window as parent; the main shell is the fallback when no shell is active.
		if(display.getActiveShell() == null){
			return shell;
		}else{
			return display.getActiveShell();
		}
	}
	
	
	public boolean isUseSecurityDeviceRefresher(){
		return useSecurityDeviceRefresher;
	}
	
	/**
	 * Enables or disables the refreshing of APDU security devices.
	 * @param inUseSecurityDeviceRefresher
	 */
	public void setUseSecurityDeviceRefresher(boolean inUseSecurityDeviceRefresher){
		// Takes effect only if called before the security device models are first built.
		useSecurityDeviceRefresher = inUseSecurityDeviceRefresher;
	}
	
	/**
	 * Returns true when there are no arguments. Otherwise it dispatches the arguments as commands,
	 * runs a synchronous cleanup and returns false so go() skips the main window.
	 */
	protected boolean handleCommandLineParamaters(){
		boolean executeMainApplication = true;
		if(commandLineParameters!=null && commandLineParameters.length>0){
			executeMainApplication = false;
			String command = commandLineParameters[0];
			// A recognized option occupies the first slot, so files start after it.
			int fileIndex = 1;
			SelectOperationCommand selectOperationCommand = new SelectOperationCommand();
			CommandEvent helpEvent = new CommandEvent();
			HelpOperationCommand helpOperationCommand =new HelpOperationCommand();
			
			if("--edit".equals(command)){
				//open file in viewer
				selectOperationCommand.setDecryptType(DecryptWizard.DecryptType.DECRYPT_EDIT);
			}else if("--decrypt_full".equals(command)){
				selectOperationCommand.setDecryptType(DecryptWizard.DecryptType.DECRYPT_FULL);
			}else if("--decrypt_here".equals(command)){
				//decrypt to same folder
				selectOperationCommand.setDecryptType(DecryptWizard.DecryptType.DECRYPT_HERE );
			}else if("--encrypt".equals(command)){
				selectOperationCommand.setDecryptType(DecryptWizard.DecryptType.ENCRYPT_FULL  );
			}else if("--help".equals(command)){
				helpOperationCommand.setType(HelpOperationCommand.HelpType.COMPLETE_HELP);
			}else{
				// An unrecognized first argument is itself a file; e.g. ["x.cce"] gives DETECT
				// with files ["x.cce"].
				fileIndex=0;
				selectOperationCommand.setDecryptType(DecryptWizard.DecryptType.DETECT);
			}
			
			// E.g. ["--decrypt_here","a.cce","b.cce"] gives ["a.cce","b.cce"]; ["--encrypt"] alone
			// gives an empty array, since from equals length.
			String[] files = Arrays.copyOfRange(commandLineParameters, fileIndex, commandLineParameters.length);
			selectOperationCommand.setFiles(files);
			
			CommandEvent commandEvent = new CommandEvent();
			commandEvent.command = selectOperationCommand;
			helpEvent.command = helpOperationCommand;
			
			// The help event is published in every branch, with its type set only for --help, and
			// always before the select-operation event; both carry commands mapped in
			// defineCommands.
			EventBus.publishEvent(helpEvent);
			EventBus.publishEvent(commandEvent);
			
			// Same instance as this once construction has finished; cleanup runs synchronously
			// before returning false.
			AppController.getInstance().shutDown();
		}
		return executeMainApplication;
	}
	
	/**
	 * Retrieves the current singleton instance of the app controller
	 */
	public static AppController getInstance(){
		
		// Lazily constructs on first use; the constructor then stores itself, so later calls
		// return the same object.
		if(appController == null){
			appController = new AppController();
		}
		return appController;
	}
	
	/**
	 * cleans up when the application shuts down
	 */
	public void shutDown(){
		// Synchronous so the delete work is started before the caller continues.
		cleanUp(true);
	}
	
	/**
	 * 
	 * @param inSync start the delete job directly or schedule it
	 */
	public void cleanUp(boolean inSync){
		// With inSync true the job is started immediately via start(); otherwise schedule() queues
		// it to run later.
		DeleteJob job = new DeleteJob("Delete Job", inSync);
		if(inSync){
			job.start();
		}else{
			job.schedule();
		}
	}
	
	public MainPresenter getMainPresenter(){
		return mainPresenter;
	}
	
	public IPresenter getCurrentDetailsPresenter(){
		return currentDetailsPresenter;
	}
	
	public void setCurrentDetailsPresenter(IPresenter inCurrentDetailsPresenter){
		currentDetailsPresenter = inCurrentDetailsPresenter;
	}
	
	/**
	 * CommandEvents go to CCECommandListener; SecurityDeviceChangedEvents go to a refresh listener
	 * whose callback resyncs the matching certificate store.
	 */
	protected void defineListeners(){
		EventBus.registerEventListener(CommandEvent.class, new CCECommandListener());
		SecurityDeviceRefreshListener securityDeviceRefreshListener = new SecurityDeviceRefreshListener();
		securityDeviceRefreshListener.setSecurityDeviceChanger(new ISecurityDeviceChanger() {	
			@Override
			public void updateSecurityDevices(ICCEEvent cceEvent) {
				// Any other event type passed to the callback is ignored.
				if(cceEvent instanceof SecurityDeviceChangedEvent){
					SecurityDeviceChangedEvent securityDeviceChangedEvent = (SecurityDeviceChangedEvent)cceEvent;
					SecurityDeviceModel changedSecurityDeviceModel = securityDeviceChangedEvent.getSecurityDeviceModel();
					
					// Passing false reuses the existing certificate store models and builds them
					// only if none exist yet.
					Vector<BasicModel> basicModels = AppController.getInstance().getCertificateStoreModels(false).getChildren();
					for(BasicModel basicModel : basicModels){
						// Assumes every child of the certificate store root is a
						// CertificateStoreModel.
						CertificateStoreModel certificateStoreModel = (CertificateStoreModel)basicModel;
						ROCertStore roCertStore = certificateStoreModel.getCertificateStore();
						// A store matches a device when the store's configured friendly name
						// equals the device model's name; every matching store is resynced, not
						// only the first.
						if(roCertStore.getConfiguration().getFriendlyName().equals(changedSecurityDeviceModel.getName())){
							//that's the certificate store that contains the changed security device.. update it!
							certificateStoreModel.removeAllChildren(false);
							for(BasicModel key : changedSecurityDeviceModel.getChildren() ){
								CertificateModel certificateModel = new CertificateModel(((HardwareKeyModel)key).getX509Certificate());
								certificateStoreModel.addChild(certificateModel, false);
							}
							
							// One UpdateGUIEvent carries both the store and the device model so
							// that both views refresh together.
							Vector<BasicModel> objectsToUpdate = new Vector<BasicModel>();
							objectsToUpdate.add(certificateStoreModel);
							objectsToUpdate.add(changedSecurityDeviceModel);
							UpdateGUIEvent updateGUIEvent = new UpdateGUIEvent();
							updateGUIEvent.setObjects2Update(objectsToUpdate);
							EventBus.publishEvent(updateGUIEvent);
						}
					}
				}
			}
		});
		// Registered only after its callback is attached, so no change event reaches it without
		// one.
		EventBus.registerEventListener(SecurityDeviceChangedEvent.class, securityDeviceRefreshListener);
	}
	
	protected void defineCommands(){
		// Each pair below gives the factory the handler class for one command type; commands
		// published without a mapping have no handler registered by this controller.
		CommandHandlerFactory commandHandlerFactory = CommandHandlerFactory.getInstance();
		
		//GUI Commands
		commandHandlerFactory.addCommandHandler(ShowEncryptDecryptGUICommand.class, ShowEncryptDecryptGUICommandHandler.class);
		commandHandlerFactory.addCommandHandler(ShowCertificateManagementGUICommand.class, ShowCertificateManagementGUICommandHandler.class);
		commandHandlerFactory.addCommandHandler(ShowKeyManagementGUICommand.class, ShowKeyManagementGUICommandHandler.class);
		//Manager Commands
		//CertificateManager
		commandHandlerFactory.addCommandHandler(AddCertificatesCommand.class, AddCertificatesCommandHandler.class);
		commandHandlerFactory.addCommandHandler(AddGroupCommand.class, AddGroupCommandHandler.class);
		commandHandlerFactory.addCommandHandler(ExportCertificatesCommand.class, ExportCertificatesHandler.class);
		commandHandlerFactory.addCommandHandler(LoadFilesCommand.class, LoadFilesCommandHandler.class);
		commandHandlerFactory.addCommandHandler(ParseCertificateFilesCommand.class, ParseCertificatesFromFileCommandHandler.class);
		commandHandlerFactory.addCommandHandler(ParseKeyFilesCommand.class, ParseKeysFromFileCommandHandler.class);
		commandHandlerFactory.addCommandHandler(AddKeyCommand.class, AddKeyCommandHandler.class);
		commandHandlerFactory.addCommandHandler(RemoveObjectCommand.class, RemoveObjectHandler.class);
		commandHandlerFactory.addCommandHandler(SetDefaultCertificateNameCommand.class, SetDefaultCertificateNameHandler.class);
		commandHandlerFactory.addCommandHandler(UnlockCommand.class, UnlockCommandHandler.class);
		commandHandlerFactory.addCommandHandler(InitializeSecurityDeviceCommand.class, InitializeSecurityDeviceCommandHandler.class);
		commandHandlerFactory.addCommandHandler(GenerateKeyCommand.class, GenerateKeyCommandHandler.class);
		commandHandlerFactory.addCommandHandler(LockCommand.class, LockCommandHandler.class);
		commandHandlerFactory.addCommandHandler(ChangeSecurityDevicePWCommand.class, ChangeSecurityDevicePWCommandHandler.class);
		commandHandlerFactory.addCommandHandler(AddContainerCommand.class, AddContainerCommandHandler.class);
		commandHandlerFactory.addCommandHandler(AddFilesToContainerCommand.class, AddFilesToContainerCommandHandler.class);
		commandHandlerFactory.addCommandHandler(EncryptContainerCommand.class, EncryptContainerCommandHandler.class);
		commandHandlerFactory.addCommandHandler(ParseContainersFromFilesCommand.class, ParseContainersFromFilesHandler.class);
		// Needed by the command-line path, which publishes a SelectOperationCommand.
		commandHandlerFactory.addCommandHandler(SelectOperationCommand.class, SelectOperationCommandHandler.class);
		commandHandlerFactory.addCommandHandler(ShowCertificateDetailsCommand.class, ShowCertificateDetailsCommandHandler.class);
		commandHandlerFactory.addCommandHandler(SearchForMatchingSecurityDevicesCommand.class, SearchForSecurityDeviceCommandHandler.class);
		commandHandlerFactory.addCommandHandler(DecryptContainerCommand.class, DecryptContainerCommandHandler.class);
		commandHandlerFactory.addCommandHandler(OpenEditFileCommand.class, OpenEditFileCommandHandler.class);
		commandHandlerFactory.addCommandHandler(DecryptFilesFromModelCommand.class, DecryptFilesFromModelCommandHandler.class);
		commandHandlerFactory.addCommandHandler(ShowConfigurationGUICommand.class, ShowConfigurationGUICommandHandler.class);
		commandHandlerFactory.addCommandHandler(ShowLDAPServersGUICommand.class, ShowLDAPServersCommandHandler.class);
		commandHandlerFactory.addCommandHandler(SetExplicitTrustCommand.class, SetExplicitTrustCommandHandler.class);
		commandHandlerFactory.addCommandHandler(SetAutomaticTrustCommand.class, SetAutomaticTrustCommandHandler.class);
		commandHandlerFactory.addCommandHandler(ShowPKIGUICommand.class, ShowPKICommandHandler.class);
		commandHandlerFactory.addCommandHandler(ShowRecipientStoresConfigCommand.class, ShowRecipientStoresConfigCommandHandler.class);
		commandHandlerFactory.addCommandHandler(DecryptFilesCommand.class, DecryptFilesCommandHandler.class);
		// Needed by the command-line path, which always publishes a HelpOperationCommand.
		commandHandlerFactory.addCommandHandler(HelpOperationCommand.class, HelpOperationCommandHandler.class);
		
	}
	
	protected void init() {
		
		// The IAIK and ECCelerate JCA providers are registered, and the CMS security provider is
		// replaced, before the installer and configuration code run.
		IAIK.addAsProvider();
		ECCelerate.addAsProvider();
		SecurityProvider.setSecurityProvider(new KeyDerivationOnCardSecurityProvider());
		
		// The certificate manager configuration lives under the user's home in ".CCE2".
		File userHome = new File((String) System.getProperties().get("user.home"));
		File cceBase = new File(userHome, ".CCE2");
		
		// The installer steps run in a fixed order: basic configuration, install, then further
		// initialization.
		CCEInstaller installer = new CCEInstaller();
		// Any exception skips the remaining steps, is logged and is swallowed, so construction
		// continues with whatever configuration was set so far.
		try {
			installer.initBasicConfiguration();
			installer.doInstall();
			installer.doFurtherInits();

			CCECertificateManagerConfig certificateManagerConfig = new CCECertificateManagerConfig(
					"at.asit.securitymanager.view.ccecertificatemanager");
			certificateManagerConfig.setBaseDirectory(cceBase);
			certificateManagerConfig.loadConfiguration();
			CCEConfig.CCEMAINCONFIG.setCceCertificateManagerConfig(certificateManagerConfig);
			
			CCESecurityDeviceManagerConfig securityDeviceManagerConfig = new CCESecurityDeviceManagerConfig(
					"at.asit.securitymanager.view.ccesecuritydevicemanager");
			// Unlike the certificate manager configuration, this one takes its base directory from
			// the main configuration rather than cceBase.
			securityDeviceManagerConfig.setBaseDirectory(CCEConfig.CCEMAINCONFIG.getBaseDirectory());
			securityDeviceManagerConfig.loadConfiguration();
			CCEConfig.CCEMAINCONFIG.setCceSecurityDeviceManagerConfig(securityDeviceManagerConfig);
		} catch (Exception e1) {
			logger.error("Error while initialzing configuration: ", e1);
		}
	}
	
	/**
	 * 
	 * @param ipresenterClass
	 * @return the stored presenter
	 */
	public IPresenter getPresenter(Class<? extends IPresenter> ipresenterClass){
		// Lookup is by exact class; returns null when nothing was added under that class.
		return presenterMap.get(ipresenterClass);
	}

	/**
	 * Stores the presenter under its class
	 * @param ipresenter
	 */
	public void addPresenter(IPresenter ipresenter){
		// Stored under getClass(), so a subclass instance is found only by the subclass, and an
		// earlier presenter of that class is replaced.
		presenterMap.put(ipresenter.getClass(), ipresenter);
	}
	
	public void go(){

		// make sure the presenters are initialized
		getCertificateStoreModels(false);
		// With null, the first call creates and records its own presenter; if the models already
		// exist, null becomes the current security device presenter.
		getSecurityDeviceModels(null);
		
		boolean executeMainApplication = handleCommandLineParamaters();
		
		//don't show the main shell if a file was submitted by cmd line
		if(executeMainApplication){
			// The first getCurrentShell() call here creates the main shell and the display.
			mainPresenter.go(getCurrentShell());
			
			// The encrypt/decrypt view is published as the initial screen through the same command
			// path as every other command.
			ICommand command = new ShowEncryptDecryptGUICommand();
			
			CommandEvent commandEvent = new CommandEvent();
			commandEvent.command = command;
			EventBus.publishEvent(commandEvent);
			
			// This local shadows the field; the loop below runs until this particular shell is
			// disposed.
			Shell shell = getCurrentShell();
			shell.open();
			while (!shell.isDisposed()) {
				// readAndDispatch returns false when the event queue is empty; the thread then
				// sleeps until the next event arrives.
				if (!display.readAndDispatch()){
					display.sleep();
				}
			}
			
			// Cleanup runs synchronously before the display is disposed.
			shutDown();
			display.dispose();
		}
	}
	
	public Display getCurrentDisplay(){
		// Creating the shell also sets display, so this never returns null.
		if(display == null){
			getCurrentShell();
		}
		return display;
	}
	
	public BasicModel getSecurityDeviceModels(SecurityDevicePresenter inCurrentSecurityDevicePresenter){
		// The first call builds the tree through a presenter on a hidden shell and may schedule
		// refreshers. Later calls return the cached tree and only record the passed presenter,
		// which may be null.
		if(securityDeviceModels == null){
			SecurityDevicePresenter securityDevicePresenter = new SecurityDevicePresenter(new SecurityDeviceView());
			// The shell is never opened; it only hosts the presenter's widgets so that init() can
			// build the root model.
			securityDevicePresenter.go(new Shell());
			securityDevicePresenter.init();
			securityDeviceModels = securityDevicePresenter.getRootModel();
			Vector<BasicModel> children =securityDeviceModels.getChildren(); 
			for(BasicModel basicModel :children ){
				SecurityDeviceModel securityDeviceModel = (SecurityDeviceModel)basicModel;
				// Only APDU citizen cards get a scheduled refresh job, one per such device, and
				// only while the refresher is enabled.
				if(securityDeviceModel.getSecurityDevice() instanceof APDUCitizenCard  && useSecurityDeviceRefresher){
					SecurityDeviceRefresh securityDeviceRefresh = new SecurityDeviceRefresh("APDUSecurityDevice Refresher", securityDeviceModel);
					securityDeviceRefresh.schedule();
				}
			}
			// On this first-build path the argument is ignored and the newly created presenter is
			// recorded.
			currentSecurityDevicePresenter = securityDevicePresenter;
		}else{
			currentSecurityDevicePresenter = inCurrentSecurityDevicePresenter;
		}
		return securityDeviceModels;
	}
	
	public void setSecurityDeviceModels(BasicModel inSecurityDeviceModels){
		// Setting null makes the next getSecurityDeviceModels call rebuild the tree and reschedule
		// refreshers.
		securityDeviceModels = inSecurityDeviceModels;
	}
	
	public BasicModel getCertificateStoreModels(boolean inForce){
		// E.g. two calls with inForce true each build a new presenter, and the second disposes the
		// hidden shell left by the first.
		if(certificateStoreModels == null || inForce){
			CertificateStorePresenter certificateStorePresenter = new CertificateStorePresenter(new CertificateStoreView());
			// The previous hidden shell is disposed first so the old presenter's widgets do not
			// accumulate across forced rebuilds.
			if(certificateStoreShell != null && !certificateStoreShell.isDisposed()){
				certificateStoreShell.dispose();
			}
			certificateStoreShell = new Shell();
			certificateStorePresenter.go(certificateStoreShell);
			certificateStorePresenter.init();
			certificateStoreModels = certificateStorePresenter.getRootModel();
		}
		return certificateStoreModels;
	}
	
	public void setCertificateStoreModels(BasicModel inCertificateStoreModels){
		// Setting null makes the next getCertificateStoreModels call rebuild, even with inForce
		// false.
		certificateStoreModels = inCertificateStoreModels;
	}

	/**
	 * @return the currentSecurityDevicePresenter
	 */
	public SecurityDevicePresenter getCurrentSecurityDevicePresenter() {
		return currentSecurityDevicePresenter;
	}

	public String[] getCommandLineParameters() {
		return commandLineParameters;
	}

	public void setCommandLineParameters(String[] inCommandLineParameters) {
		// Must be set before go(), which is the only caller of the command-line handling.
		this.commandLineParameters = inCommandLineParameters;
	}
	
	/**
	 * close the active message dialog
	 */
	public void clearActiveMessageDialog(){
		// Closing and forgetting the dialog lets the next setActiveMessageDialog call register a
		// new one.
		if(activeMessageDialog != null){
			activeMessageDialog.close();
			activeMessageDialog = null;
		}
	}
	
	/**
	 * Sets the active message dialog if none is active yet
	 * @param inMessageDialog
	 */
	public void setActiveMessageDialog(MessageDialog inMessageDialog){
		// The first dialog wins: if A is active, setting B is ignored until A is cleared.
		if(activeMessageDialog == null){
			activeMessageDialog = inMessageDialog;
		}
	}
	
}
