package at.asit.cce.command.modifier;

import at.asit.cce.command.operation.ICertificateStoreOperation;

/**
 * Modifier define some options may be used with 1 or more operations.
 */
public interface ICommandModifier {
	
	/**
	 * Process method should implement interface.
	 *
	 * @param command Gets an ICertificateStoreOperation as parameter.
	 */
	void process(ICertificateStoreOperation command);
}
