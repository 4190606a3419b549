/*
 * Wraps a Display as a JFace wizard page and turns its check boxes into a bit mask. Call setWizard
 * before go, because go registers the page through that field after setting its title and
 * description. When the page is shown, createControl has the display build its widgets, then bind
 * hands the display's composite to the page as its control. getState reads the current selections
 * whenever the wizard needs them.
 */
package at.asit.cce.gui.presenter.wizards.backup;

import at.asit.cce.gui.presenter.common.IDisplay;
import at.asit.cce.gui.presenter.common.IPresenter;

import java.util.Vector;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class BackupPagePresenter extends WizardPage implements IPresenter {
  public interface Display extends IDisplay {
    public Composite getControlComposite();

    public Vector<Button> getButtons();
  }

  protected Wizard wizard;
  protected Composite parent;
  protected Display display;
  protected Logger logger;
  protected String description;
  protected String title;

  public BackupPagePresenter(Display display, String pageName, String title, String description) {
    super(pageName);
    this.display = display;
    this.logger = Logger.getLogger(this.getClass());
    this.description = description;
    this.title = title;
  }

  @Override
  public void createControl(Composite parent) {
    this.parent = parent;
    // init must run before bind, because bind's getControlComposite returns the composite that
    // init creates.
    this.display.init(parent);
    bind();
  }

  @Override
  public void cleanUpGUI() {
  }

  @Override
  public void go(Composite container) {
    setTitle(this.title);
    setDescription(this.description);
    this.wizard.addPage(this);
  }

  protected void bind() {
    setControl(this.display.getControlComposite());
  }

  @Override
  public Wizard getWizard() {
    return this.wizard;
  }

  public void setWizard(Wizard wizard) {
    this.wizard = wizard;
  }

  /**
   * Walks the buttons in order, doubling the bit each time. For example, if only the first and
   * third boxes are checked, the mask is 1 | 4 = 5.
   */
  public int getState() {
    int bit = 1;
    int state = 0;

    for (Button button : this.display.getButtons()) {
      if (button.getSelection()) {
        state |= bit;
      }

      bit = bit * 2;
    }

    return state;
  }
}
