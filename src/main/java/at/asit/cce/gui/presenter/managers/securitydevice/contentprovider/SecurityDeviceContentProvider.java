/*
 * Fills a tree with the security devices listed in the configuration. The constructor creates a
 * SecurityDeviceRootModel and a StandardSecurityDeviceHandler and gives the root a reference to
 * the handler. init loads once, guarded by the initialized flag. Each configured ISecurityDevice
 * becomes a SecurityDeviceModel child of the root and is also registered with the handler. A
 * SecurityManagerConfigurationException is logged rather than passed on.
 */
package at.asit.cce.gui.presenter.managers.securitydevice.contentprovider;

import at.asit.cce.api.securitydevice.ISecurityDevice;
import at.asit.cce.api.securitydevice.handler.SecurityDeviceHandler;
import at.asit.cce.api.securitydevice.handler.StandardSecurityDeviceHandler;
import at.asit.cce.gui.configuration.CCESecurityDeviceManagerConfig;
import at.asit.cce.gui.configuration.SecurityManagerConfigurationException;
import at.asit.cce.gui.presenter.managers.common.contentprovider.BasicContentProvider;
import at.asit.cce.gui.presenter.managers.common.contentprovider.IViewContentProvider;
import at.asit.cce.gui.presenter.managers.common.converter.IModelConverter;
import at.asit.cce.gui.presenter.managers.common.converter.SecurityDeviceConverter;
import at.asit.cce.gui.presenter.managers.common.model.securitydevice.SecurityDeviceModel;
import at.asit.cce.gui.presenter.managers.common.model.securitydevice.SecurityDeviceRootModel;

import java.util.Vector;

public class SecurityDeviceContentProvider extends BasicContentProvider implements
		IViewContentProvider {

	// ===================== members =====================
	
	protected SecurityDeviceHandler securityDeviceHandler;

	/**
	 * Standard constructor. Creates the virtual root.
	 */

	public SecurityDeviceContentProvider() {
		// create virtual root
		treeContent = new SecurityDeviceRootModel("CCE Security Device Manager"); //$NON-NLS-1$
		securityDeviceHandler = new StandardSecurityDeviceHandler();
		// give the root model a reference to the security device handler
		((SecurityDeviceRootModel) treeContent).setSecurityDeviceHandler(securityDeviceHandler);
	}

	/**
	 * Returns the same handler that the root model holds, so callers and the tree act on one set
	 * of devices.
	 */
	public SecurityDeviceHandler getSecurityDeviceHandler() {
		return securityDeviceHandler;
	}

	/**
	 * Initializes the content provider. Begins loading of security devices.
	 */
	@Override
	public void init() {
		// The flag is set before loading, so a load that fails is not retried by a later init
		// call.
		if (!initialized) {
			initialized = true;
			try {
				loadSecurityDevices();
			} catch (SecurityManagerConfigurationException e) {
				logger.error("Cannot load certificate stores", e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * load all security devices specified in the configuration
	 * 
	 * @throws SecurityManagerConfigurationException
	 *             if security devices cannot be loaded
	 */
	protected void loadSecurityDevices() throws SecurityManagerConfigurationException {
		// The cast requires securityManagerConfiguration to be a CCESecurityDeviceManagerConfig;
		// an empty device list leaves the root without children.
		Vector<ISecurityDevice> securityDevices = ((CCESecurityDeviceManagerConfig)securityManagerConfiguration).getSecurityDevices();
		for (ISecurityDevice securityDevice : securityDevices) {
			IModelConverter converter = new SecurityDeviceConverter(
					securityDevice, true);
			// Each device gets its own converter, and the result is cast to SecurityDeviceModel
			// before it is added under the root.
			SecurityDeviceModel securityDeviceModel = (SecurityDeviceModel) converter.convertToModel();
			treeContent.addChild(securityDeviceModel, false);
			// The device is registered after its model is added, so the handler receives devices
			// in the order the configuration lists them.
			securityDeviceHandler.addSecurityDevice(securityDevice);
		}
	}

}
