// Stand-in for the IAIK crypto library, written for this project from its callers; hands the work on to BouncyCastle and the JDK.
package iaik.cms;

import iaik.asn1.structures.AlgorithmID;

public class CMSAlgorithmID extends AlgorithmID {

	public static final CMSAlgorithmID dhSinglePass_cofactorDH_sha1kdf_scheme = new CMSAlgorithmID(
			"1.3.133.16.840.63.0.3", "dhSinglePass-cofactorDH-sha1kdf-scheme", "ECCDHwithSHA1KDF");
	public static final CMSAlgorithmID cms_aes256_wrap = new CMSAlgorithmID("2.16.840.1.101.3.4.1.45", "AES256-Wrap",
			"AESWrap");

	public CMSAlgorithmID(String oid, String name, String implementationName) {
		super(oid, name, implementationName);
	}
}
