// Stand-in for the IAIK crypto library, written for this project from its callers; hands the work on to BouncyCastle and the JDK.
package iaik.asn1.structures;

import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

import iaik.asn1.ObjectID;

public class AlgorithmID implements Cloneable {

	/**
	 * Only three algorithms are predefined here, while the IAIK class offers many more constants.
	 */
	public static final AlgorithmID aes256_CBC = new AlgorithmID("2.16.840.1.101.3.4.1.42", "AES256-CBC", "AES");
	public static final AlgorithmID rsaEncryption = new AlgorithmID("1.2.840.113549.1.1.1", "rsaEncryption", "RSA");
	public static final AlgorithmID sha1WithRSAEncryption = new AlgorithmID("1.2.840.113549.1.1.5", "sha1WithRSAEncryption", "SHA1withRSA");

	private final ObjectID algorithm;
	private final String name;
	private final String implementationName;

	public AlgorithmID(String oid, String name, String implementationName) {
		this(new ObjectID(oid), name, implementationName);
	}

	public AlgorithmID(ObjectID algorithm, String name, String implementationName) {
		this.algorithm = algorithm;
		this.name = name;
		this.implementationName = implementationName;
	}

	public AlgorithmID(ObjectID algorithm) {
		this(algorithm, algorithm.getName(), algorithm.getName());
	}

	public AlgorithmID(AlgorithmIdentifier algorithmIdentifier) {
		this(new ObjectID(algorithmIdentifier.getAlgorithm()));
	}

	public ObjectID getAlgorithm() {
		return algorithm;
	}

	public String getName() {
		return name;
	}

	public String getImplementationName() {
		return implementationName;
	}

	public KeyGenerator getKeyGeneratorInstance() throws NoSuchAlgorithmException {
		return KeyGenerator.getInstance(implementationName);
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof AlgorithmID && algorithm.equals(((AlgorithmID) o).algorithm);
	}

	@Override
	public int hashCode() {
		return algorithm.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
