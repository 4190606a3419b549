package at.asit.cce.api.encryption;

import at.asit.cce.api.encryption.param.EncryptionParameters;
import at.asit.cce.api.encryption.smimecontainer.SmimeContainer;
import at.asit.cce.api.encryption.smimecontainer.SmimeParameters;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

/**
 * This class is sa factory for container which are able to encrypt data.
 * Each container has a type, which is used for the creation of containers.
 */
public class EncryptionContainerFactory {
	/** S/MIME encryption container */
	public static final String SMIME_CONTAINER = "smimecontainer";
	
	/**
	 * Holds the accepted container type names. The static initializer fills it once, and after
	 * that it is only read.
	 */
	private static HashSet<String> types_;

	private static EncryptionContainerFactory instance_ = null;

	/*
	 * The set of supported container types
	 */
	static {
		String [] containers = new String [] { SMIME_CONTAINER }; 
		types_ = new HashSet<String>( Arrays.asList(containers) );
	}

	/**
	 * The constructor is protected, so instances come from getInstance or from subclasses.
	 */
	protected EncryptionContainerFactory() {
	}

	/**
	 * This method creates a EncryptionContainer with specific container type. The
	 * container type is identified by a unique string, defined in the
	 * interface.
	 * Currently only {@link #SMIME_CONTAINER} is defined.
	 * 
	 * @return A EncryptionContainer with the customized container
	 *         type.
	 * 
	 */
	public EncryptionContainer getEncryptionContainer(String containerType, Locale locale) {
		// A null or unlisted type throws IllegalArgumentException before any container is built.
		// HashSet.contains(null) is false here because null is never added.
		if (!types_.contains(containerType)) {
			throw new IllegalArgumentException("Type " + containerType + "not defined."); //$NON-NLS-1$
		}
		if (SMIME_CONTAINER.compareTo(containerType) == 0)
		return new SmimeContainer();
		
		return null;

	}

	/**
	 * This method creates a EncryptionParameter object for specific container
	 * type. The container type is identified by a unique string, defined in the
	 * interface.
	 * Currently only {@link #SMIME_CONTAINER} is defined.
	 * 
	 * @param containerType
	 *            The container type.
	 * @return A EncryptionParameters with the customized container
	 *         type.
	 * 
	 */
	public EncryptionParameters getEncryptionParameters(String containerType) {
		if (!types_.contains(containerType)) {
			throw new IllegalArgumentException("Type " + containerType + "not defined."); //$NON-NLS-1$
		}

		if( SMIME_CONTAINER.equals(containerType) )
			return new SmimeParameters();
		
		return null;
	}

	/**
	 * This method returns the instance of the factory.
	 * 
	 * @return the instance of the factory.
	 */
	public static EncryptionContainerFactory getInstance() {
		// The null check and the assignment run under the class lock, so concurrent first calls
		// create a single factory.
		synchronized (EncryptionContainerFactory.class) {
			if (instance_ == null)
				instance_ = new EncryptionContainerFactory();
		}
		return instance_;
	}
}
