package at.asit.cce.gui.presenter.managers.common.model.securitydevice;

import at.asit.cce.api.securitydevice.handler.SecurityDeviceHandler;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;

/**
 * Model for the root of the security device tree
 */
public class SecurityDeviceRootModel extends BasicModel {
	private static final long serialVersionUID = 8816855652554914330L;
	/**
	 * Transient, so it is null after deserialisation until setSecurityDeviceHandler is called
	 * again.
	 */
	protected transient SecurityDeviceHandler securityDeviceHandler;

	/**
	 * The default constructor for a RootModel
	 * 
	 * @param name
	 *            The name of this model
	 */
	public SecurityDeviceRootModel(String name) {
		super(name);
	}

	public SecurityDeviceHandler getSecurityDeviceHandler() {
		return securityDeviceHandler;
	}

	public void setSecurityDeviceHandler(
			SecurityDeviceHandler securityDeviceHandler) {
		this.securityDeviceHandler = securityDeviceHandler;
	}
}
