/*
 * A selection listener holding a backup page, whose two callbacks are both empty, so attaching it
 * triggers nothing.
 */
package at.asit.cce.gui.presenter.wizards.backup;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

public class SelectionCheckerListener implements SelectionListener {
  BackupPagePresenter page;

  public SelectionCheckerListener(BackupPagePresenter page) {
    this.page = page;
  }

  @Override
  public void widgetDefaultSelected(SelectionEvent e) {
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
  }

}
