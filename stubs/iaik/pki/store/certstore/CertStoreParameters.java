// Stand-in for the IAIK library, written for this project from its callers.
package iaik.pki.store.certstore;

/**
 * Describes a certificate store holding intermediate certificates.
 */
public interface CertStoreParameters {
}
