/*
 * Builds the header row of the certificate store manager and exposes its widgets to
 * CertificateStorePresenter. A three-column grid holds a read-only drop-down filter combo, a
 * search icon label and a bordered text field that takes the remaining width. The presenter fills
 * the combo with categories and listens to the field for typing; the view only creates the
 * widgets. After the header is built, init() hands the same parent to the base view's init.
 */
package at.asit.cce.gui.presenter.managers.certstore.presenter;

import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.presenter.managers.common.presenter.BasicManagerView;

import java.io.BufferedInputStream;
import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * SWT implementation of the certificate store view.
 *
 * @see at.asit.cce.gui.presenter.managers.certstore.presenter.CertificateStorePresenter.Display
 */
public class CertificateStoreView extends BasicManagerView implements CertificateStorePresenter.Display {

  /** The filter combo. */
  protected Combo filterCombo;

  /** The search field. */
  protected Text searchField;

  /** The composite. */
  protected Composite composite;

  /**
   * Initializes the view.
   *
   * @param parent the parent
   */
  @Override
  public void init(final Composite parent) {
    this.composite = new Composite(parent, SWT.NONE);

    GridLayout layout = new GridLayout();
    // The three columns hold the combo, the icon and the text field side by side in one row.
    final int ncol = 3;
    layout.numColumns = ncol;
    this.composite.setLayout(layout);

    GridData gd = new GridData(GridData.FILL_BOTH);
    gd.horizontalSpan = 1;
    // The header does not grab vertical space, so it keeps its preferred height and leaves spare
    // height to sibling controls in the parent.
    gd.grabExcessVerticalSpace = false;
    gd.grabExcessHorizontalSpace = true;
    this.composite.setLayoutData(gd);

    /*
     * For the combo
     */
    this.filterCombo = new Combo(this.composite, SWT.DROP_DOWN | SWT.READ_ONLY);
    gd = new GridData(GridData.BEGINNING);
    gd.horizontalSpan = 1;
    gd.grabExcessVerticalSpace = false;
    gd.grabExcessHorizontalSpace = false;
    // Without grabbing, the combo stays at its preferred width.
    this.filterCombo.setLayoutData(gd);

    /*
     * For the search label
     */
    Label searchLabel = new Label(this.composite, SWT.NONE);
    // The search icon is read from search.gif, which is resolved relative to this class. The Image
    // constructor reads the whole stream, so the stream can be closed right after, and a failure
    // to close is ignored.
    BufferedInputStream searchImageStream = new BufferedInputStream(getClass().getResourceAsStream("search.gif")); //$NON-NLS-1$
    final Image searchImage = new Image(AppController.getInstance().getCurrentDisplay(), searchImageStream);
    try {
      searchImageStream.close();
    } catch (IOException e) {
      // do nothing
    }
    searchLabel.setImage(searchImage);
    // An SWT Image holds an operating system resource that is not freed automatically, so it is
    // disposed together with the label that shows it.
    searchLabel.addDisposeListener(new DisposeListener() {
      @Override
      public void widgetDisposed(final DisposeEvent e) {
        searchImage.dispose();
      }
    });
    gd = new GridData(GridData.BEGINNING);
    gd.horizontalSpan = 1;
    gd.grabExcessVerticalSpace = false;
    gd.grabExcessHorizontalSpace = false;

    /*
     * For the search field
     */
    this.searchField = new Text(this.composite, SWT.BORDER);
    gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.horizontalSpan = 1;
    gd.grabExcessVerticalSpace = false;
    // Horizontal grab lets the search field take all the width left after the combo and the icon.
    gd.grabExcessHorizontalSpace = true;
    this.searchField.setLayoutData(gd);

    // This call comes last, so the base view's controls are created in the parent after the header
    // composite.
    super.init(parent);
  }

  /**
   * Gets the filter combo.
   *
   * @return the filter combo
   */
  @Override
  public Combo getFilterCombo() {
    // The presenter uses this to add category entries and a selection listener. It returns null
    // until init() has run.
    return this.filterCombo;
  }

  /**
   * Getter for searchField.
   *
   * @return The searchField
   */
  @Override
  public Text getSearchField() {
    return this.searchField;
  }
}
