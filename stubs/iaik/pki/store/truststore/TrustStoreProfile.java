// Stand-in for the IAIK library, written for this project from its callers.
package iaik.pki.store.truststore;

/**
 * Describes where a trust store is kept.
 */
public interface TrustStoreProfile {
}
