package at.asit.cce.api.certstore;

/** Certificate State consants */
public class CertificateStatus {
  /** NO status has been set */
  public static final int NOT_SET                    = 0x02;
  
  /** The certificate is valid and can be used. */
  public static final int CRL_VALID                  = 0x04;
  /** The certificate is revoked and CANNOT be used. */
  public static final int CRL_INVALID                = 0x08;
  /** The status of the certificate cannot be checked, but it is NOT necessarily revoked. */
  public static final int CRL_UNKNOWN                = 0x10;
  /** CRL cannot be read or is not reachable */
  public static final int CRL_NOTREACHABLE           = 0x20;
  /** No CRL Location is available */
  public static final int CRL_NOTAVAIABLE            = 0x40;
  
  /** The certificate is valid and can be used. */
  public static final int OCSP_VALID                  = 0x80;
  /** The certificate is revoked and may not be used. */
  public static final int OCSP_INVALID                = 0x100;
  /** The status of the certificate cannot be checked, but it is NOT necessarily revoked. */
  public static final int OCSP_UNKNOWN                = 0x200;
  /** OCSP Responder cannot be read or is not reachable */
  public static final int OCSP_NOTREACHABLE           = 0x400;

  
  /** The certificate cannot be verified, because it is too young */
  public static final int TIME_BEFORE                = 0x800;
  /** The certificate cannot be verified, because it is too old */
  public static final int TIME_AFTER                 = 0x1000;
}
