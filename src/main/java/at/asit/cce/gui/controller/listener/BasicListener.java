/*
 * Base for event listeners that gives each subclass a log4j logger named after its runtime class.
 */
package at.asit.cce.gui.controller.listener;

import at.asit.cce.gui.controller.events.CCEEventListener;

import org.apache.log4j.Logger;

public abstract class BasicListener implements CCEEventListener {

	protected Logger logger;

	public BasicListener() {
		logger = Logger.getLogger(getClass());
	}

}
