/*
 * Static publish-subscribe registry shared by the whole application. Listeners are kept per exact
 * event class, and publishEvent calls each listener registered for the event's runtime class on
 * the calling thread, in registration order, before returning.
 */
package at.asit.cce.gui.controller.events;

import java.util.HashMap;
import java.util.Vector;

public class EventBus {

	/**
	 * A key's vector is created on first registration and stays in the map after its listeners are
	 * removed one by one.
	 */
	protected static HashMap<Class<? extends ICCEEvent>, Vector<CCEEventListener>> eventListeners = 
		new HashMap<Class<? extends ICCEEvent>, Vector<CCEEventListener>>();
	
	/**
	 * adds a listener for a special event type
	 * 
	 * @param eventType
	 * @param cceEventListener
	 */
	public static void registerEventListener(Class<? extends ICCEEvent> eventType, CCEEventListener cceEventListener) {
	    Vector<CCEEventListener> cceEventListeners;
	    
	    cceEventListeners = eventListeners.get(eventType);
	    if (cceEventListeners == null) {
	        cceEventListeners = new Vector<CCEEventListener>();
	        eventListeners.put(eventType, cceEventListeners);
	    }
	    // Duplicates are not checked, so a listener registered twice runs twice per event.
	    cceEventListeners.add(cceEventListener);
	}
	
	/**
	 * publish an event to all registered eventListeners
	 * 
	 * @param cceEvent
	 */
	public static void publishEvent(ICCEEvent cceEvent) { 
	    // Lookup uses getClass(), so listeners registered for a superclass or for ICCEEvent itself
	    // do not receive subclass events; a null event throws NullPointerException.
	    Vector<CCEEventListener> cceEventListeners = eventListeners.get(cceEvent.getClass());
	    if (cceEventListeners == null) {
	        return;
	    }
	    for (CCEEventListener cceEventListener : cceEventListeners) {
	    	  cceEventListener.handleCCEEvent(cceEvent);
	    }
	}
	
	/**
	 * Removes an eventListener for a specific event
	 * 
	 * @param eventType
	 * @param cceEventListener
	 */
	public static void removeEventListener(Class<? extends ICCEEvent> eventType, CCEEventListener cceEventListener) { 
	    Vector<CCEEventListener> eventListenersVector = eventListeners.get(eventType);
        if (eventListenersVector != null) {
            // Vector.remove drops only the first occurrence, so a listener registered twice needs
            // two removals.
            eventListenersVector.remove(cceEventListener);
        }
	}
	
	public static void removeEventListener(Class<? extends ICCEEvent> eventType) {
		// Drops every listener of that type at once; a later registration starts a fresh vector.
		eventListeners.remove(eventType);
	}
	
	
}
