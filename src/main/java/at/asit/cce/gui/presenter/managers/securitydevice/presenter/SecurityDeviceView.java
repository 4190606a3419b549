/*
 * Binds the generic manager view to the security-device presenter's display type.
 */
package at.asit.cce.gui.presenter.managers.securitydevice.presenter;

import at.asit.cce.gui.presenter.managers.common.presenter.BasicManagerView;

public class SecurityDeviceView extends BasicManagerView implements SecurityDevicePresenter.Display {
}
