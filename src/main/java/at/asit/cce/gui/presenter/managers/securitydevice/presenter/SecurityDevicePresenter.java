/*
 * Presents security devices in the shared manager layout. bind loads the security-device manager
 * configuration, a SecurityDeviceContentProvider and, unless one is already set, a full action
 * provider, then hands over to the base class. When a certificate viewer presenter has been
 * attached through the setter, each selection handled by the base class is also published as a
 * ShowCertificateDetailsCommand on the event bus, so that viewer can show details for the selected
 * objects.
 */
package at.asit.cce.gui.presenter.managers.securitydevice.presenter;

import at.asit.cce.gui.configuration.CCEConfig;
import at.asit.cce.gui.controller.commands.manager.ShowCertificateDetailsCommand;
import at.asit.cce.gui.controller.events.CommandEvent;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.presenter.common.IPresenter;
import at.asit.cce.gui.presenter.managers.certificateviewer.presenter.CertificateViewerPresenter;
import at.asit.cce.gui.presenter.managers.common.actionprovider.securitydevice.FullSecurityDeviceActionProvider;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.presenter.BasicManagerPresenter;
import at.asit.cce.gui.presenter.managers.securitydevice.contentprovider.SecurityDeviceContentProvider;

import java.util.Vector;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.widgets.Composite;

public class SecurityDevicePresenter extends BasicManagerPresenter
implements IPresenter, ISelectionChangedListener {
	public static interface Display extends IManagerDisplay {}
	
	protected int mode;
	
	public static Composite parentComposite;
	
	protected CertificateViewerPresenter certificateViewerPresenter;

	public SecurityDevicePresenter(Display display) {	
		super(display);
	}
	
	/**
	 * Configuration and content provider are assigned before super.bind() so the base binding
	 * finds them in place; an action provider assigned before bind is kept rather than replaced by
	 * the full one.
	 */
	@Override
	protected void bind() {
		logger.debug("Initializing configuration");
		
		configuration = CCEConfig.CCEMAINCONFIG.getCceSecurityDeviceManagerConfig();
		contentProvider = new SecurityDeviceContentProvider();

		if(this.actionProvider == null) {
			this.actionProvider = new FullSecurityDeviceActionProvider();
		}

		super.bind();
	}
	
	@Override
	public void setRootModel(BasicModel basicModel) {
		super.setRootModel(basicModel);
	}

	@Override
	public void cleanUpGUI() {
	}
	
	/**
	 * The base handling runs first; the command is published only when a viewer presenter has been
	 * set, so without one selections never reach a certificate viewer.
	 */
	@Override
	protected void handleSelectedObjects(
			Vector<BasicModel> relevantObjects) {
		super.handleSelectedObjects(relevantObjects);
		if(this.certificateViewerPresenter != null) {
			ShowCertificateDetailsCommand showCertificateDetailsCommand = new ShowCertificateDetailsCommand();
			showCertificateDetailsCommand.setManagerPresenter(this);
			showCertificateDetailsCommand.setRelevantObjects(relevantObjects);
			showCertificateDetailsCommand.setCertificateViewerPresenter(this.certificateViewerPresenter);

			CommandEvent commandEvent = new CommandEvent();
			commandEvent.command = showCertificateDetailsCommand;
			EventBus.publishEvent(commandEvent);
		}
	}

	public CertificateViewerPresenter getCertificateViewerPresenter() {
		return certificateViewerPresenter;
	}

	public void setCertificateViewerPresenter(
			CertificateViewerPresenter certificateViewerPresenter) {
		this.certificateViewerPresenter = certificateViewerPresenter;
	}
}
