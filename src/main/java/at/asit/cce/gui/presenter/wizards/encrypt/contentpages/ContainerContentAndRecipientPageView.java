/*
 * Builds the two-tab view for ContainerContentAndRecipientPagePresenter. A TabFolder's first tab
 * holds a one-column composite that wraps the container content area, and its second tab holds the
 * area where the certificate selection panel is placed. The tab folder is the page control, and
 * the getters expose the inner areas to the presenter; each returns null before init.
 */
package at.asit.cce.gui.presenter.wizards.encrypt.contentpages;

import at.asit.cce.gui.language.Messages;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * Provides implementation of the actual GUI view for the ContainerContentAndRecipientPagePresenter.
 */
public class ContainerContentAndRecipientPageView implements ContainerContentAndRecipientPagePresenter.Display {

	protected Logger logger; //Logger
	protected Label informationLabel;
	protected Composite contentComposite;
	protected Composite containerContentComposite;
	protected Composite certManagamentComposite;
	protected TabFolder tabFolder;
	boolean init = false;

	public ContainerContentAndRecipientPageView() {
		
		this.logger = Logger.getLogger(this.getClass());
	}

	@Override
	public void init(Composite parent) 
	{
		// Tabs appear in the order their TabItems are created, so content comes first and
		// certificate management second.
		tabFolder = new TabFolder(parent, SWT.NONE);
		
		TabItem tabItemContent = new TabItem(tabFolder, SWT.NONE);
		tabItemContent.setText(Messages.ContainerContentAndRecipientPageView_0);

		this.contentComposite = new Composite(tabFolder, SWT.NONE);
		// setControl needs the composite's parent to be this tab folder, and SWT rejects a control
		// with any other parent, which is why the composite is created on tabFolder.
		tabItemContent.setControl(contentComposite);
		GridLayout layout = new GridLayout();
		int ncol = 1;
		layout.numColumns = ncol;
		this.contentComposite.setLayout(layout);

		this.containerContentComposite = new Composite(this.contentComposite, SWT.NONE);
		layout = new GridLayout();
		ncol = 1;
		layout.numColumns = ncol;
		this.containerContentComposite.setLayout(layout);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 1;
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		this.containerContentComposite.setLayoutData(data);

		
		TabItem tabItemCertificateManagement = new TabItem(tabFolder, SWT.NONE);
		tabItemCertificateManagement.setText(Messages.ContainerContentAndRecipientPageView_2);
		certManagamentComposite = new Composite(tabFolder,SWT.NONE);
		tabItemCertificateManagement.setControl(certManagamentComposite);
		layout = new GridLayout();
		ncol = 1;
		layout.numColumns = ncol;
		// CertificateSelectionView.init later replaces this one-column layout with its own
		// two-column grid, since it takes this composite as its parent.
		this.certManagamentComposite.setLayout(layout);
	}

	@Override
	public Composite getContainerContentComposite() {
		return this.containerContentComposite;
	}

	@Override
	public Composite getControlComposite() {
		return this.tabFolder;
	}

	/**
	 * @return the CertManagamentComposite
	 */
	@Override
	public Composite getCertificateManagementComposite() {
		return this.certManagamentComposite;
	}
	
	
	
}
