package at.asit.cce.api.encryption.contentfilter;

/**
 * This interface defines method to filter the name of container parts. This
 * methods can be used in the method {@link at.asit.cce.api.encryption.EncryptionContainer#getContentPartLocations(ContentPartFilter)}
 * to select the returned names of container parts
 */
public interface ContentPartFilter {
	/**
	 * This method checks, whether the given location fulfils the criteria 
	 * @param location The name/location of a container part
	 * @return true, if the location conforms to the requirements if implemented content part filter,
	 * else it returns false.
	 */
	public boolean matches(String location);
}
