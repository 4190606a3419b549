/*
 * Makes both columns of the recipient store table editable through one shared text cell editor:
 * column 0 edits a store's friendly name and column 1 its base location. A committed edit is
 * validated and written into the configuration object in place. It is then saved by
 * changeCertificateStore under the old friendly name, after which the store models are reloaded
 * and the row is redrawn.
 */
package at.asit.cce.gui.presenter.recipentstoreconfig;

import at.asit.cce.api.certstore.ICertificateStoreConfiguration;
import at.asit.cce.api.location.ILocation;
import at.asit.cce.api.location.URLLocation;
import at.asit.cce.gui.configuration.CCEConfig;
import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.common.validator.InputValidator;
import at.asit.cce.gui.presenter.common.validator.StrictFriendlyNameValidator;
import at.asit.cce.gui.presenter.common.validator.URLValidator;
import at.asit.cce.gui.utils.GUIUtils;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class RecipientStoreEditingSupport extends EditingSupport {
	
	protected TableViewer tableViewer;
	protected CellEditor editor;
	protected int column;
	protected Logger logger;

	public RecipientStoreEditingSupport(ColumnViewer viewer, int column, TableViewer tableViewer) {
		super(viewer);
		this.tableViewer = tableViewer;
		logger = Logger.getLogger(this.getClass());
		// The viewer is cast to TableViewer, so this class works only on table viewers; the same
		// editor serves every row.
		editor = new TextCellEditor(((TableViewer)viewer).getTable());
		this.column = column;
	}

	@Override
	protected boolean canEdit(Object element) {
		return true;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return editor;
	}

	@Override
	protected Object getValue(Object element) {
		ICertificateStoreConfiguration configuration = (ICertificateStoreConfiguration)element;
		switch(column) {
		case 0: {
			return configuration.getFriendlyName();
		}
		case 1: {
			return configuration.getBaseLocation().getRawLocation();
		}
		default: {
			return null;
		}
		}
	}

	@Override
	protected void setValue(Object element, Object value) {
		// Old name and location are captured first because the configuration is mutated in place
		// and the store is later changed under its old name.
		ICertificateStoreConfiguration configuration = (ICertificateStoreConfiguration)element;
		
		String oldFriendlyName = configuration.getFriendlyName();
		ILocation oldLocation = configuration.getBaseLocation();
		
		boolean valid = false;
		boolean exists = false;
		
		switch(column) {
		case 0: {
			InputValidator inputValidator = new StrictFriendlyNameValidator(true);
			valid = inputValidator.checkInput(String.valueOf(value));
			if(valid) {
				// Re-entering the current name returns without saving, refreshing or showing a
				// dialog.
				if(oldFriendlyName.equals(String.valueOf(value))) {
					return;
				}
				configuration.setFriendlyName(String.valueOf(value));
				// The new name is set before the lookup; if a store is already indexed under it,
				// the old name is restored and an error is shown, so renaming A to B while B
				// exists leaves the name A.
				exists = CCEConfig.CCEMAINCONFIG.getCceCertificateManagerConfig().getCertStoreIndex(String.valueOf(value)) >= 0;
				if(exists) {
					configuration.setFriendlyName(oldFriendlyName);
					GUIUtils.showErrorDialog(Messages.RecipientStoreEditingSupport_0, null);
				}
			}
			else {
				GUIUtils.showErrorDialog(inputValidator.getDescription(), null);
				return;
			}		
			break;
		}
		case 1: {
			InputValidator inputValidator = new URLValidator();
			valid = inputValidator.checkInput(String.valueOf(value));
			// Only URL-based locations can be edited; any other location kind is reported with the
			// URL validator's message, even for a well-formed URL.
			if(!(oldLocation instanceof URLLocation)) {
				valid = false;
			}
			if(valid) {
				if(oldLocation.getRawLocation().equals(String.valueOf(value))) {
					return;
				}
				URLLocation urlLocation = (URLLocation)oldLocation;
				try {
					// The existing URLLocation object is updated, so oldLocation refers to the new
					// URL as well.
					urlLocation.setUrl(new URL(String.valueOf(value)));
				} catch (MalformedURLException e) {
					logger.error("Should already be catched by the input validator ????!!!", e);
				}
			}
			else {
				GUIUtils.showErrorDialog(inputValidator.getDescription(), null);
				return;
			}	
			break;
		}
		}
		
		boolean changed = CCEConfig.CCEMAINCONFIG.getCceCertificateManagerConfig().changeCertificateStore(oldFriendlyName, configuration);
		if(!changed) {
			GUIUtils.showErrorDialog(Messages.RecipientStoreEditingSupport_2, null);
		}
		AppController.getInstance().getCertificateStoreModels(true);
		this.getViewer().update(element, null);
	}

}
