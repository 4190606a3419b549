/*
 * Builds the backup wizard's options page: an information label above a group of four check boxes,
 * all checked at start. BackupPagePresenter calls init first and then reads the composite and the
 * buttons. The order in which getButtons returns the buttons fixes each button's bit: the
 * presenter gives button i the value 2 to the power i. That is why the four constants are 1, 2, 4
 * and 8 in that same order.
 */
package at.asit.cce.gui.presenter.wizards.backup;

import at.asit.cce.gui.language.Messages;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class BackupOptionsPageView implements BackupPagePresenter.Display {
  /**
   * These flags are tested against the mask from BackupPagePresenter.getState. Each value must
   * equal 2 to the power of its button's position in getButtons, or a check box would select a
   * different part of the archive.
   */
  public static int CERTIFICATE_STORES = 1;
  public static int SECURITY_DEVICES = 2;
  public static int CCE_CONFIGURATION = 4;
  public static int REVOCATION_STORE = 8;

  protected Label informationLabel;
  protected Group group;
  protected Button certificateStoreButton;
  protected Button securityDevicesButton;
  protected Button cceConfigButton;
  protected Button revocationButton;
  protected Vector<Button> optionButtons;
  protected Composite composite;

  @Override
  public void init(Composite parent) {
    this.composite = new Composite(parent, SWT.NONE);
    GridLayout gl = new GridLayout();
    gl.numColumns = 1;
    this.composite.setLayout(gl);

    this.informationLabel = new Label(this.composite, SWT.NONE);
    this.informationLabel.setText(Messages.BackupOptionsPage_0);
    // The label fills the row but its text is aligned to the start, so it stays left-aligned when
    // the dialog is widened.
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.horizontalAlignment = SWT.BEGINNING;
    gd.horizontalSpan = 1;
    this.informationLabel.setLayoutData(gd);

    this.group = new Group(this.composite, SWT.NONE);
    this.group.setText(Messages.BackupOptionsPage_1);
    gl = new GridLayout();
    gl.numColumns = 1;
    this.group.setLayout(gl);
    gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.horizontalSpan = 1;
    this.group.setLayoutData(gd);

    this.certificateStoreButton = new Button(this.group, SWT.CHECK);
    // Every box starts checked, so finishing without touching this page gives state 15 and backs
    // up all four categories.
    this.certificateStoreButton.setSelection(true);
    this.certificateStoreButton.setText(Messages.BackupOptionsPage_4);
    this.securityDevicesButton = new Button(this.group, SWT.CHECK);
    this.securityDevicesButton.setSelection(true);
    this.securityDevicesButton.setText(Messages.BackupOptionsPage_7);

    this.cceConfigButton = new Button(this.group, SWT.CHECK);
    this.cceConfigButton.setSelection(true);
    this.cceConfigButton.setText(Messages.BackupOptionsPage_13);
    this.revocationButton = new Button(this.group, SWT.CHECK);
    this.revocationButton.setSelection(true);
    this.revocationButton.setText(Messages.BackupOptionsPage_14);

    gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.grabExcessHorizontalSpace = true;
    gd.horizontalSpan = 1;
    this.certificateStoreButton.setLayoutData(gd);
    this.securityDevicesButton.setLayoutData(gd);
    this.cceConfigButton.setLayoutData(gd);
    this.revocationButton.setLayoutData(gd);

    this.optionButtons = new Vector<>();
    this.optionButtons.add(this.certificateStoreButton);
    this.optionButtons.add(this.securityDevicesButton);
    this.optionButtons.add(this.cceConfigButton);
    this.optionButtons.add(this.revocationButton);
  }

  @Override
  public Composite getControlComposite() {
    return this.composite;
  }

  @Override
  public Vector<Button> getButtons() {
    // A fresh vector is built on each call. Its order (certificate stores, security devices,
    // configuration, revocation) is the bit order used by getState. Called before init, it holds
    // four nulls.
    Vector<Button> buttons = new Vector<>();
    buttons.add(this.certificateStoreButton);
    buttons.add(this.securityDevicesButton);
    buttons.add(this.cceConfigButton);
    buttons.add(this.revocationButton);
    return buttons;
  }
}
