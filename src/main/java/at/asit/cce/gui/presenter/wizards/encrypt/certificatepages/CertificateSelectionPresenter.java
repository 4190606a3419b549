/*
 * Assembles the two-part certificate selection panel used inside wizard pages. go lets the view
 * split the container into two areas, and bind then puts a CertificateStorePresenter in one and a
 * ContainerPresenter in the other. The store presenter is limited to the PKI certificate store
 * category from the main configuration and is rooted at the application's certificate store
 * models. The container presenter has double-click editing turned off and receives its filters
 * before its init call. Callers reach both presenters through the getters, which return null until
 * go has run.
 */
package at.asit.cce.gui.presenter.wizards.encrypt.certificatepages;

import at.asit.cce.gui.configuration.CCEConfig;
import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.presenter.common.IDisplay;
import at.asit.cce.gui.presenter.common.IPresenter;
import at.asit.cce.gui.presenter.managers.certstore.presenter.CertificateStorePresenter;
import at.asit.cce.gui.presenter.managers.certstore.presenter.CertificateStoreView;
import at.asit.cce.gui.presenter.managers.common.model.filter.ExcludeCertStoreFilter;
import at.asit.cce.gui.presenter.managers.common.model.filter.ExcludeContentFilter;
import at.asit.cce.gui.presenter.managers.common.model.filter.SkipSingleContainerFilter;
import at.asit.cce.gui.presenter.managers.container.presenter.ContainerPresenter;
import at.asit.cce.gui.presenter.managers.container.presenter.ContainerView;

import java.util.HashSet;

import org.eclipse.swt.widgets.Composite;

public class CertificateSelectionPresenter implements IPresenter {

	/**
	 * Display object for this CertificateSelectionPresenter.
	 */
	public interface Display extends IDisplay {

		Composite getCertificateComposite();

		Composite getContainerComposite();
		
		/**
		 * @return the control composite
		 */
		Composite getControlComposite();
	}

	protected Display display;
	protected Composite parent;
	protected CertificateStorePresenter certificateStorePresenter;
	protected ContainerPresenter containerPresenter;

	/**
	 * Create a new CertificateSelectionPresenter
	 * @param display the contentDisplay
	 */
	public CertificateSelectionPresenter(IDisplay display) {
		// Throws ClassCastException unless display is a CertificateSelectionView.
		this.display = (CertificateSelectionView)display;
	}

	@Override
	public void cleanUpGUI() {
	}

	@Override
	public void go(Composite container) {

		// init must come first, because bind reads the certificate and container composites that
		// init creates.
		display.init(container);
		bind();
	}

	
	protected void bind() {

		Composite certificateComposite = display.getCertificateComposite();
		Composite containerComposite = display.getContainerComposite();
		this.certificateStorePresenter = new CertificateStorePresenter(new CertificateStoreView());
		this.certificateStorePresenter.go(certificateComposite);
		//restrict the certificate store view to the PKI certificate store category
		HashSet<String> categoryFilter = new HashSet<String>();
		categoryFilter.add(CCEConfig.CCEMAINCONFIG.getPKICertStoreName());
		this.certificateStorePresenter.setCategoryFilter(categoryFilter);
		// The category filter is set before the root model, so the restriction is already in place
		// when the models are supplied.
		this.certificateStorePresenter.setRootModel(AppController.getInstance().getCertificateStoreModels(false));
		
		this.containerPresenter = new ContainerPresenter(new ContainerView(false));
		containerPresenter.setEnableDoubleClickForEdit(false);
		containerPresenter.setContentPresenter(false);
		this.containerPresenter.go(containerComposite);
		// Two skip filters and one model filter are registered here, and init runs last, once go
		// has built the view and every filter is in place.
		this.containerPresenter.getContentProvier().addSkipFilter(new ExcludeCertStoreFilter());
	    this.containerPresenter.getContentProvier().addModelFilter(new ExcludeContentFilter());
	    this.containerPresenter.getContentProvier().addSkipFilter(new SkipSingleContainerFilter());
	    this.containerPresenter.init();
	}

	/**
	 * Null before go.
	 */
	public CertificateStorePresenter getCertificateStorePresenter() {
		return this.certificateStorePresenter;
	}
	
	public ContainerPresenter getContainerPresenter() {
		return this.containerPresenter;
	}
}
