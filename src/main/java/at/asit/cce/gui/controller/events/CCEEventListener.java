package at.asit.cce.gui.controller.events;

/**
 * EventBus.publishEvent calls handleCCEEvent synchronously on the publishing thread, in
 * registration order.
 */
public interface CCEEventListener {
	
	/**
	 * Event-Handler-Callback-method.
	 * Will be called by the event framework.
	 *  
	 * @param cceEvent
	 */
	public void handleCCEEvent(ICCEEvent cceEvent);

}
