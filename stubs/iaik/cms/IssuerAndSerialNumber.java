// Stand-in for the IAIK crypto library, written for this project from its callers; hands the work on to BouncyCastle and the JDK.
package iaik.cms;

import java.math.BigInteger;

import iaik.asn1.structures.Name;
import iaik.x509.X509Certificate;

public class IssuerAndSerialNumber implements KeyIdentifier {

	private final Name issuer;
	private final BigInteger serialNumber;

	public IssuerAndSerialNumber(X509Certificate certificate) {
		this(new Name(certificate.getIssuerX500Principal().getEncoded()), certificate.getSerialNumber());
	}

	public IssuerAndSerialNumber(Name issuer, BigInteger serialNumber) {
		this.issuer = issuer;
		this.serialNumber = serialNumber;
	}

	public IssuerAndSerialNumber(org.bouncycastle.asn1.cms.IssuerAndSerialNumber issuerAndSerialNumber) {
		this(new Name(issuerAndSerialNumber.getName()), issuerAndSerialNumber.getSerialNumber().getValue());
	}

	public Name getIssuer() {
		return issuer;
	}

	public BigInteger getSerialNumber() {
		return serialNumber;
	}

	public boolean identifiesCert(X509Certificate certificate) {
		return equals(new IssuerAndSerialNumber(certificate));
	}

	@Override
	public int getKeyIdType() {
		return ISSUER_AND_SERIALNUMBER;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof IssuerAndSerialNumber && serialNumber.equals(((IssuerAndSerialNumber) o).serialNumber)
				&& issuer.equals(((IssuerAndSerialNumber) o).issuer);
	}

	@Override
	public int hashCode() {
		return 31 * serialNumber.hashCode() + issuer.hashCode();
	}

	// RecipientModel cuts the serial number out between "SerialNumber" plus one character and one
	// character before "Issuer".
	@Override
	public String toString() {
		return "SerialNumber:" + serialNumber + "\nIssuer:" + issuer;
	}
}
