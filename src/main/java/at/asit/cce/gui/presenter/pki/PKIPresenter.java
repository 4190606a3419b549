/*
 * Builds the PKI screen: a certificate store manager in one pane and a certificate viewer in the
 * other, with the store presenter wired to the viewer presenter so that store selections can show
 * certificate details. Both areas come from the display, which must implement the nested Display
 * interface because every method here casts to it. cleanUpGUI disposes the main composite, and SWT
 * disposes the panes inside it along with it.
 */
package at.asit.cce.gui.presenter.pki;

import at.asit.cce.gui.configuration.CCEConfig;
import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.presenter.common.BasicPresenter;
import at.asit.cce.gui.presenter.common.IDisplay;
import at.asit.cce.gui.presenter.managers.certificateviewer.presenter.CertificateViewerPresenter;
import at.asit.cce.gui.presenter.managers.certificateviewer.presenter.CertificateViewerView;
import at.asit.cce.gui.presenter.managers.certstore.presenter.CertificateStorePresenter;
import at.asit.cce.gui.presenter.managers.certstore.presenter.CertificateStoreView;
import at.asit.cce.gui.presenter.managers.common.actionprovider.certificatestore.FullCertificateStoreActionProvider;
import at.asit.cce.gui.presenter.managers.common.model.filter.SkipSingleCertStoreFilter;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.widgets.Composite;

public class PKIPresenter extends BasicPresenter {
	public interface Display  extends IDisplay {
		public Composite getPKIComposite();
		public Composite getViewerComposite();
		public Composite getMainComposite();
	}
	
	protected DropTargetEvent dropTargetEvent;
	protected TableViewer ldapServersEditor;
	
	protected CertificateStorePresenter certificateStorePresenter;
	protected CertificateViewerPresenter certificateViewerPresenter;

	public PKIPresenter(IDisplay display) {
		super(display);
	}
	
	@Override
	public void cleanUpGUI() {
		Composite composite = ((Display)display).getMainComposite();
		if(composite != null) {
			composite.dispose();
		}
	}
	
	/**
	 * The viewer presenter is created first so it exists before it is handed to the store
	 * presenter; the category is selected before go, and the root model is set last, after the
	 * action provider and the skip filter are in place.
	 */
	@Override
	protected void bind() {
		Composite certificateViewerArea = ((Display)display).getViewerComposite();
		certificateViewerPresenter = new CertificateViewerPresenter(new CertificateViewerView());
		certificateViewerPresenter.go(certificateViewerArea);
		certificateViewerArea.layout();

		Composite pkiComposite = ((Display)display).getPKIComposite();
		
		certificateStorePresenter = new CertificateStorePresenter(new CertificateStoreView());
		certificateStorePresenter.setSelectedCategory(CCEConfig.CCEMAINCONFIG.getPKICertStoreName(), false);
		certificateStorePresenter.setCertificateViewerPresenter(certificateViewerPresenter);
		certificateStorePresenter.go(pkiComposite);
		certificateStorePresenter.setActionProvider(new FullCertificateStoreActionProvider());
		certificateStorePresenter.getContentProvier().addSkipFilter(new SkipSingleCertStoreFilter());
		certificateStorePresenter.setRootModel(AppController.getInstance().getCertificateStoreModels(false));
		
		// Laying out after go lets the composite size the controls the store presenter has just
		// created.
		pkiComposite.layout();
	}
}
