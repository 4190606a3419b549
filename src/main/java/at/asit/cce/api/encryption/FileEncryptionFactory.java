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
public class FileEncryptionFactory {
	/** S/MIME encryption container */
	public static final String SMIME_CONTAINER = "smimecontainer";
	
	private static HashSet<String> types_;

	private static FileEncryptionFactory instance_ = null;

	/*
	 * The set of supported container types
	 */
	static {
		String [] containers = new String [] { SMIME_CONTAINER }; 
		types_ = new HashSet<String>( Arrays.asList(containers) );
	}

	protected FileEncryptionFactory() {
	}

	/**
	 * This method creates a EncryptionContainer with specific container type. The
	 * container type is identified by a unique string, defined in the
	 * interface.
	 * Currently only {@link #SMIME_CONTAINER} is defined.
	 * 
	 * @param containerType the requested container type
	 * @return A EncryptionContainer with the customized container
	 *         type.
	 * 
	 */
	public EncryptionContainer getEncryptionContainer(String containerType, Locale locale) {
		// A null or unlisted type throws IllegalArgumentException before anything is created.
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
		// SmimeParameters.clone obtains its fresh parameter object through this check and branch.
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
	public static FileEncryptionFactory getInstance() {
		// The null check and the assignment run under the class lock, so concurrent first calls
		// create a single factory.
		synchronized (FileEncryptionFactory.class) {
			if (instance_ == null)
				instance_ = new FileEncryptionFactory();
		}
		return instance_;
	}
}
