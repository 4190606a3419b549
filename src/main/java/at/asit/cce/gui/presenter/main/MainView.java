/*
 * Builds the main window as two columns: a menu column on the left and a details group on the
 * right that takes the remaining space. The menu is an ExpandBar with three items, each holding a
 * composite of links for encryption, for key and certificate management, and for configuration.
 * init must run before any getter is used, because every widget is created there and the fields
 * stay null until then. MainPresenter reads the links through the getters to attach its listeners,
 * and it reaches the details group through getDetailsComposite.
 */
package at.asit.cce.gui.presenter.main;

import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.language.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ExpandAdapter;
import org.eclipse.swt.events.ExpandEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Link;

/**
 * Main Menu View
 */
public class MainView implements MainPresenter.Display {

    /**
     * Stores the parent passed to init; init replaces its layout with a two-column grid.
     */
    protected Composite parent;

    protected Composite mainArea;
    protected Composite detailsArea;

    /**
     * The link fields are created by init and exposed through the getters; they are null before
     * init.
     */
    protected Link encryptDecryptLink;
    protected Link certificateManagementLink;
    protected Link keyManagementLink;
    protected Link configurationLink;
    protected Link ldapServerLink;
    protected Link recpientStoreConfigLink;
    protected Link pkiLink;

    public void init(Composite parent) {

        this.parent = parent;
        GridLayout layout = new GridLayout();
        // GridLayout fills cells in the order children are created, so mainArea goes into the left
        // column and detailsArea into the right one.
        layout.numColumns = 2;
        parent.setLayout(layout);

        mainArea = new Composite(parent, SWT.NONE);
        layout = new GridLayout();
        layout.numColumns = 1;
        mainArea.setLayout(layout);
        GridData gd = new GridData(GridData.GRAB_VERTICAL | GridData.FILL_VERTICAL);
        gd.horizontalSpan = 1;
        gd.grabExcessVerticalSpace = true;
        // The menu column does not grab extra width, so when the window grows only the details
        // area widens. The column's width follows the bar's widthHint, set at the end of init,
        // plus mainArea's margins.
        gd.grabExcessHorizontalSpace = false;
        mainArea.setLayoutData(gd);

        // The details area is a Group, so it draws a frame. It is created with no children and
        // fills the rest of the window in both directions.
        detailsArea = new Group(parent, SWT.NONE);
        layout = new GridLayout();
        layout.numColumns = 1;
        detailsArea.setLayout(layout);
        gd = new GridData(GridData.GRAB_VERTICAL | GridData.FILL_BOTH);
        gd.horizontalAlignment = GridData.FILL;
        gd.horizontalSpan = 1;
        gd.verticalAlignment = GridData.FILL;
        gd.grabExcessVerticalSpace = true;
        gd.grabExcessHorizontalSpace = true;
        detailsArea.setLayoutData(gd);

        // main menu
        final ExpandBar bar = new ExpandBar(mainArea, SWT.NONE);
        // The bar fills the menu column from top to bottom. Its width hint is added only after all
        // three menus exist, because it is computed from their sizes.
        gd = new GridData(GridData.GRAB_VERTICAL | GridData.FILL_BOTH);
        gd.horizontalAlignment = GridData.FILL;
        gd.horizontalSpan = 1;
        gd.verticalAlignment = GridData.FILL;
        gd.grabExcessVerticalSpace = true;
        gd.grabExcessHorizontalSpace = true;
        bar.setLayoutData(gd);
        
        // Expand and collapse events arrive before the bar has applied the new item state. The
        // relayout is therefore deferred with asyncExec so it runs after the event returns.
        // layout(true, true) drops cached sizes in the whole menu subtree, so the column follows
        // the changed bar height. The bar is first made one pixel shorter, so that the layout
        // really resizes it: only a resize of the bar places the expanded item's control.
        bar.addExpandListener(new ExpandAdapter() {
	          // Both handlers queue the same relayout, so expanding and collapsing resize the menu
	          // alike. The display is looked up through AppController when the event arrives.
	          public void itemExpanded(ExpandEvent e) {
	        	  Display currentDisplay = AppController.getInstance().getCurrentDisplay();
	              currentDisplay.asyncExec(new Runnable() 
	              {
	                  public void run() 
	                  {
	                	  // For example, a bar 300 pixels high is set to 299, and layout(true,
	                	  // true) then sets it to whatever size the grid computes, so its size
	                	  // changes even when that size is still 300.
	                	  bar.setSize(bar.getSize().x, bar.getSize().y - 1);
	                	  mainArea.layout(true, true);
	                  }
	              });
	          }

			@Override
			public void itemCollapsed(ExpandEvent e) {
				Display currentDisplay = AppController.getInstance().getCurrentDisplay();
	              currentDisplay.asyncExec(new Runnable() 
	              {
	                  public void run() 
	                  {
	                	  bar.setSize(bar.getSize().x, bar.getSize().y - 1);
	                	  mainArea.layout(true, true);
	                  }
	              });
				
			}
	        });

        // Composite for the expand buttons
        Composite expandMenu = new Composite(bar, SWT.NONE);
        // Each menu composite is created with the bar as its parent because ExpandItem.setControl
        // accepts only a child of the bar.
        layout = new GridLayout();
        layout.numColumns = 1;
        expandMenu.setLayout(layout);
        gd = new GridData(GridData.GRAB_VERTICAL | GridData.FILL_BOTH);
        gd.horizontalAlignment = GridData.FILL;
        gd.horizontalSpan = 1;
        gd.verticalAlignment = GridData.FILL;
        gd.grabExcessVerticalSpace = true;
        gd.grabExcessHorizontalSpace = true;
        expandMenu.setLayoutData(gd);

        // encrypt decrypt button
        encryptDecryptLink = new Link(expandMenu, SWT.NONE);
        // The text is set before the item height is computed below, so the link's real size counts
        // toward that height.
        encryptDecryptLink.setText(Messages.MainView_0);
        gd = new GridData(GridData.GRAB_VERTICAL | GridData.FILL_BOTH);
        gd.horizontalAlignment = GridData.FILL;
        gd.horizontalSpan = 1;
        gd.verticalAlignment = GridData.FILL;
        gd.grabExcessVerticalSpace = true;
        gd.grabExcessHorizontalSpace = true;
        encryptDecryptLink.setLayoutData(gd);

        // encrypt decrypt item
        final ExpandItem item0 = new ExpandItem(bar, SWT.NONE, 0);
        item0.setText(Messages.MainView_1);
        // The item height is fixed here from the composite's preferred height and is not updated
        // later. For example, with GridLayout's default margins of 5 and one link 17 pixels high,
        // it is 5 + 17 + 5 = 27. A link added to this menu after this line would not fit inside
        // the item.
        item0.setHeight(expandMenu.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
        item0.setControl(expandMenu);
        // Only this first item starts expanded; the other two start collapsed.
        item0.setExpanded(true);

        // managementMenu becomes the second item. The index given to ExpandItem may not exceed the
        // number of items already in the bar, so the items must be created in the order 0, 1, 2.
        Composite managementMenu = new Composite(bar, SWT.NONE);
        layout = new GridLayout();
        layout.numColumns = 1;
        managementMenu.setLayout(layout);
        gd = new GridData(GridData.GRAB_VERTICAL | GridData.FILL_BOTH);
        gd.horizontalAlignment = GridData.FILL;
        gd.horizontalSpan = 1;
        gd.verticalAlignment = GridData.FILL;
        gd.grabExcessVerticalSpace = true;
        gd.grabExcessHorizontalSpace = true;
        managementMenu.setLayoutData(gd);

        // certificateManagement button
        certificateManagementLink = new Link(managementMenu, SWT.NONE);
        certificateManagementLink.setText(Messages.MainView_2);
        gd = new GridData(GridData.GRAB_VERTICAL | GridData.FILL_BOTH);
        gd.horizontalAlignment = GridData.FILL;
        gd.horizontalSpan = 1;
        gd.verticalAlignment = GridData.FILL;
        gd.grabExcessVerticalSpace = true;
        gd.grabExcessHorizontalSpace = true;
        certificateManagementLink.setLayoutData(gd);

        // private key management button
        keyManagementLink = new Link(managementMenu, SWT.NONE);
        keyManagementLink.setText(Messages.MainView_3);
        gd = new GridData(GridData.GRAB_VERTICAL | GridData.FILL_BOTH);
        gd.horizontalAlignment = GridData.FILL;
        gd.horizontalSpan = 1;
        gd.verticalAlignment = GridData.FILL;
        gd.grabExcessVerticalSpace = true;
        gd.grabExcessHorizontalSpace = true;
        keyManagementLink.setLayoutData(gd);

        // add a bar item for key and certificate management
        final ExpandItem item1 = new ExpandItem(bar, SWT.NONE, 1);
        item1.setText(Messages.MainView_4);
        // With two links stacked, the height is, for example, 5 + 17 + 5 + 17 + 5 = 49 pixels,
        // using the default margins and spacing of 5.
        item1.setHeight(managementMenu.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
        item1.setControl(managementMenu);

        // configMenu collects four links, which together become the third item.
        Composite configMenu = new Composite(bar, SWT.NONE);
        layout = new GridLayout();
        layout.numColumns = 1;
        configMenu.setLayout(layout);
        gd = new GridData(GridData.GRAB_VERTICAL | GridData.FILL_BOTH);
        gd.horizontalAlignment = GridData.FILL;
        gd.horizontalSpan = 1;
        gd.verticalAlignment = GridData.FILL;
        gd.grabExcessVerticalSpace = true;
        gd.grabExcessHorizontalSpace = true;
        configMenu.setLayoutData(gd);

        // configuration button
        configurationLink = new Link(configMenu, SWT.NONE);
        configurationLink.setText(Messages.MainView_5);
        gd = new GridData(GridData.GRAB_VERTICAL | GridData.FILL_BOTH);
        gd.horizontalAlignment = GridData.FILL;
        gd.horizontalSpan = 1;
        gd.verticalAlignment = GridData.FILL;
        gd.grabExcessVerticalSpace = true;
        gd.grabExcessHorizontalSpace = true;
        configurationLink.setLayoutData(gd);

        // LDAP servers button
        ldapServerLink = new Link(configMenu, SWT.NONE);
        ldapServerLink.setText(Messages.MainView_6);
        gd = new GridData(GridData.GRAB_VERTICAL | GridData.FILL_BOTH);
        gd.horizontalAlignment = GridData.FILL;
        gd.horizontalSpan = 1;
        gd.verticalAlignment = GridData.FILL;
        gd.grabExcessVerticalSpace = true;
        gd.grabExcessHorizontalSpace = true;
        ldapServerLink.setLayoutData(gd);
        
        // Recipient Stores
        recpientStoreConfigLink = new Link(configMenu, SWT.NONE);
        // The links appear from top to bottom in the order they are created: configuration, LDAP
        // servers, recipient stores, PKI.
        recpientStoreConfigLink.setText(Messages.MainView_9);
        gd = new GridData(GridData.GRAB_VERTICAL | GridData.FILL_BOTH);
        gd.horizontalAlignment = GridData.FILL;
        gd.horizontalSpan = 1;
        gd.verticalAlignment = GridData.FILL;
        gd.grabExcessVerticalSpace = true;
        gd.grabExcessHorizontalSpace = true;
        recpientStoreConfigLink.setLayoutData(gd);

        // PKI button
        pkiLink = new Link(configMenu, SWT.NONE);
        pkiLink.setText(Messages.MainView_8);
        gd = new GridData(GridData.GRAB_VERTICAL | GridData.FILL_BOTH);
        gd.horizontalAlignment = GridData.FILL;
        gd.horizontalSpan = 1;
        gd.verticalAlignment = GridData.FILL;
        gd.grabExcessVerticalSpace = true;
        gd.grabExcessHorizontalSpace = true;
        pkiLink.setLayoutData(gd);
        

        // add a bar item for configuration, LDAP servers, recipient stores and PKI
        final ExpandItem item2 = new ExpandItem(bar, SWT.NONE, 2);
        item2.setText(Messages.MainView_7);
        // With four links, the height is, for example, 5 + 4 × 17 + 3 × 5 + 5 = 93 pixels.
        item2.setHeight(configMenu.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
        item2.setControl(configMenu);

        // The menu column is as wide as the widest menu, so no link wraps beyond its item's height.
        ((GridData) bar.getLayoutData()).widthHint = Math.max(expandMenu.computeSize(SWT.DEFAULT, SWT.DEFAULT).x,
                Math.max(managementMenu.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, configMenu.computeSize(SWT.DEFAULT, SWT.DEFAULT).x));
    }

    /**
     * Each getter returns the widget built by init, or null if init has not run;
     * MainPresenter.bind calls all of them.
     */
    public Link getEncryptDecryptLink() {
        return this.encryptDecryptLink;
    }

    public Link getCertificateManagementLink() {
        return this.certificateManagementLink;
    }

    public Link getKeyManagementLink() {
        return this.keyManagementLink;
    }

    public Link getConfigurationLink() {
        return this.configurationLink;
    }

    /**
     * Returns the details Group, typed as a Composite.
     */
    public Composite getDetailsComposite() {
        return this.detailsArea;
    }

    public Link getPKILink() {
        return this.pkiLink;
    }

    public Link getLDAPServersLink() {
        return this.ldapServerLink;
    }

	@Override
	public Link getRecipentStoresConfigLink() {
		
		// Returns the link created third in the configuration menu.
		return recpientStoreConfigLink;
	}
}
