/*
 * Event listing the models whose view should refresh; the constructor starts with an empty vector,
 * and the setter replaces it rather than appending.
 */
package at.asit.cce.gui.controller.events;

import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;

import java.util.Vector;

/**
 * This class is used, to update the GUI
 * 
 *
 */
public class UpdateGUIEvent implements ICCEEvent {
	protected Vector<BasicModel> objects2Update;
	
	
	public UpdateGUIEvent() {
		objects2Update = new Vector<BasicModel>();
	}

	public Vector<BasicModel> getObjects2Update() {
		return objects2Update;
	}

	public void setObjects2Update(Vector<BasicModel> objects2Update) {
		this.objects2Update = objects2Update;
	}
	
	
}
