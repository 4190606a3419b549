/*
 * Event carrying one flag, containerEmpty, which defaults to false until set.
 */
package at.asit.cce.gui.controller.events;

public class ContainerContentChangedEvent implements ICCEEvent {
	
    protected boolean containerEmpty;

	public boolean isContainerEmpty() {
		return containerEmpty;
	}

	public void setContainerEmpty(boolean containerEmpty) {
		this.containerEmpty = containerEmpty;
	}
}
