package at.asit.cce.gui.presenter.encryptdecrypt;

import at.asit.cce.gui.configuration.imageprovider.ImageProvider;
import at.asit.cce.gui.language.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Builds a main area with a title, a hint, the drop area and a button to pick files.
 */
public class EncryptDecryptView implements EncryptDecryptPresenter.Display {

	protected Composite mainArea;
	protected Label dropArea;
	protected Button selectFilesButton;

	@Override
	public void init(Composite parent) {
		if (this.mainArea != null) this.mainArea.dispose();
		this.mainArea = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		this.mainArea.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessVerticalSpace = true;
		gd.grabExcessHorizontalSpace = true;
		this.mainArea.setLayoutData(gd);

		Label titleLabel = new Label(this.mainArea, SWT.NONE);
		titleLabel.setText(Messages.EncryptDecryptView_0);

		Label hintLabel = new Label(this.mainArea, SWT.WRAP);
		hintLabel.setText(Messages.EncryptDecryptView_1);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		hintLabel.setLayoutData(gd);

		// Area files are dropped on; the presenter swaps the image while a drag is over it.
		this.dropArea = new Label(this.mainArea, SWT.CENTER);
		this.dropArea.setImage(ImageProvider.getInstance().getImage("drag_disabled")); //$NON-NLS-1$
		gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessVerticalSpace = true;
		gd.grabExcessHorizontalSpace = true;
		this.dropArea.setLayoutData(gd);

		this.selectFilesButton = new Button(this.mainArea, SWT.PUSH);
		this.selectFilesButton.setText(Messages.EncryptDecryptView_2);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		this.selectFilesButton.setLayoutData(gd);
	}

	/**
	 * All getters return null until init has run.
	 */
	@Override
	public Composite getMainArea() {
		return this.mainArea;
	}

	@Override
	public Label getDropArea() {
		return this.dropArea;
	}

	@Override
	public Button getSelectFilesButton() {
		return this.selectFilesButton;
	}
}
