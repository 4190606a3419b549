/*
 * Builds the recipient store settings page: a bordered two-column composite filling the parent,
 * with a caption label and the store table each spanning both columns and the add and remove
 * buttons side by side below them. The getters return these controls for
 * RecipientStoresConfigPresenter and return null before init.
 */
package at.asit.cce.gui.presenter.recipentstoreconfig;

import at.asit.cce.gui.language.Messages;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class RecipientStoresConfigView implements RecipientStoresConfigPresenter.Display {
	
	protected Logger logger;
	
	protected Composite configurationComposite;
	
	protected TableViewer storeLocationEditor;
	protected Button addButton;
	protected Button minusButton;

	public void init(Composite parent) {
		logger = Logger.getLogger(getClass().getName());
				
		// The layout set here is replaced two lines later by the one-column grid, which is the one
		// that takes effect.
		parent.setLayout(new GridLayout());
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		parent.setLayout(layout);

	
		configurationComposite = new Composite(parent, SWT.BORDER);
		layout = new GridLayout();
		layout.numColumns = 2;
		configurationComposite.setLayout(layout);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 2;
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		configurationComposite.setLayoutData(data);

		Label label = new Label(configurationComposite, SWT.NONE);
		label.setText(Messages.RecipientStoresConfigView_0);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		data.grabExcessHorizontalSpace = true;
		label.setLayoutData(data);
		
		// The table is created with no style bits, so it allows only single selection and has no
		// border.
		storeLocationEditor = new TableViewer(configurationComposite, SWT.NONE);
		data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 2;
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		storeLocationEditor.getTable().setLayoutData(data);
		
		addButton = new Button(configurationComposite, SWT.NONE);
		addButton.setText(Messages.RecipientStoresConfigView_1);
		// Each button takes one column and grabs no spare width, which places the two buttons side
		// by side in the row under the table.
		data = new GridData(SWT.LEFT);
		data.horizontalSpan = 1;
		data.grabExcessHorizontalSpace = false;
		addButton.setLayoutData(data);
		
		minusButton = new Button(configurationComposite, SWT.NONE);
		minusButton.setText(Messages.RecipientStoresConfigView_2);
		data = new GridData(SWT.LEFT);
		data.horizontalSpan = 1;
		data.grabExcessHorizontalSpace = false;
		minusButton.setLayoutData(data);
	}

	public Composite getConfiguationComposite() {
		return configurationComposite;
	}
	
	public TableViewer getTableViewer() {
		return storeLocationEditor;
	}
	
	public Button getAddButton() {
		return this.addButton;
	}
	
	public Button getMinusButton() {
		return this.minusButton;
	}
}
