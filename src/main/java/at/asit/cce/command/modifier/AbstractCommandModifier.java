package at.asit.cce.command.modifier;

/**
 * The Abstract Modifier class. It implements IModifier binder-interface.
 * The interface-method has to override in inherited classes.
 */
public abstract class AbstractCommandModifier implements ICommandModifier {
	
	/**
	 * Adds no behaviour of its own; each subclass supplies process().
	 */
	public AbstractCommandModifier() {
	}
}
