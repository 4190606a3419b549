package at.asit.cce.gui.controller.events;

/**
 * This interface marks the Javaobjects as CCEE Events
 *
 */
public interface ICCEEvent {

	
}
