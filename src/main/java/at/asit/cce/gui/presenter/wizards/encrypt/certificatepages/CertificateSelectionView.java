/*
 * Lays out the certificate selection panel inside a parent composite given by its presenter. The
 * parent itself gets a two-column grid, and a horizontal SashForm spanning both columns holds two
 * bordered one-column areas side by side. The first area receives the certificate store list and
 * the second receives the container certificate list under a caption label. The getters hand these
 * areas and the parent back to CertificateSelectionPresenter, and they return null before init.
 */
package at.asit.cce.gui.presenter.wizards.encrypt.certificatepages;

import at.asit.cce.gui.language.Messages;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class CertificateSelectionView implements CertificateSelectionPresenter.Display {

	protected Logger logger = Logger.getLogger(this.getClass()); //Logger
	protected Label informationLabel;
	protected Composite certManagamentComposite;
	protected Composite containerCertStoreComposite;
	protected Composite cceCertStoreComposite;

	@Override
	public void init(Composite parent) {
		

		// The parent is reused rather than wrapped, so its existing layout is replaced with this
		// two-column grid; the GridData below takes effect only if the parent's own parent uses a
		// GridLayout.
		this.certManagamentComposite = parent;
		GridLayout layout = new GridLayout();
		int ncol = 2;
		layout.numColumns = ncol;
		this.certManagamentComposite.setLayout(layout);
		GridData gd= new GridData(GridData.FILL_BOTH);
		gd.grabExcessVerticalSpace = true;
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = 1;
		this.certManagamentComposite.setLayoutData(gd);

		SashForm sashForm= new SashForm(this.certManagamentComposite,SWT.HORIZONTAL| SWT.SHADOW_OUT);
		sashForm.setSashWidth(5);

		
		gd= new GridData(GridData.FILL_BOTH);
		// Spanning both columns makes the sash fill the whole width of the two-column grid.
		gd.horizontalSpan= 2;
		gd.grabExcessVerticalSpace = true;
		gd.grabExcessHorizontalSpace = true;
		sashForm.setLayoutData(gd);
		// A horizontal SashForm places its children left to right in creation order, so this store
		// area sits on the left and the container area on the right.
		this.cceCertStoreComposite = new Composite(sashForm, SWT.BORDER);
		layout = new GridLayout();
		ncol = 1;
		layout.numColumns = ncol;
		this.cceCertStoreComposite.setLayout(layout);
		gd= new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan= 1;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		this.cceCertStoreComposite.setLayoutData(gd);
		this.containerCertStoreComposite = new Composite(sashForm, SWT.BORDER);
		layout = new GridLayout();
		ncol = 1;
		layout.numColumns = ncol;
		this.containerCertStoreComposite.setLayout(layout);
		gd= new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan= 1;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		this.containerCertStoreComposite.setLayoutData(gd);
		Label containerCertStoreLabel = new Label(this.containerCertStoreComposite,SWT.NONE);
		containerCertStoreLabel.setText(Messages.CertificateSelectionView_0);
		gd = new GridData(SWT.BEGINNING);
		gd.horizontalSpan = 1;
		containerCertStoreLabel.setLayoutData(gd);
		// Equal weights give each area half the width; SashForm needs exactly one weight per
		// child, so adding a third area here also needs a third weight.
		sashForm.setWeights(new int[]{10,10});

	}

	@Override
	public Composite getCertificateComposite() {
		return this.cceCertStoreComposite;
	}

	@Override
	public Composite getContainerComposite() {
		return this.containerCertStoreComposite;
	}

	@Override
	public Composite getControlComposite() {
		return this.certManagamentComposite;
	}
}
