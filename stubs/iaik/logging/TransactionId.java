// Stand-in for the IAIK library, written for this project from its callers.
package iaik.logging;

/**
 * Identifies a transaction in log output; the project always passes null.
 */
public interface TransactionId {
}
