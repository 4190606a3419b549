package at.asit.cce.api.encryption.smimecontainer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * The 'ExtendedFileInputStream' class extends the '<code>FileInputStream</code>' class
 * by adding the ability to save a reference to a file object of the associated file input stream.
 * 
 */
public class ExtendedFileInputStream extends FileInputStream {
	
	/** The file object of the associated file input stream. 
	 */
	protected File file;
	
	/** Creates a new ExtendedFileInputStream.
	 * @param file the associated file object of the associated file input stream
	 * @throws FileNotFoundException
	 */
	public ExtendedFileInputStream(File file) throws FileNotFoundException {
		// super opens the file first. If it throws FileNotFoundException no stream exists, so file
		// is only ever set on an opened stream.
		super(file);
		this.file = file;	
	}
	
	/** Returns the associated file object of the
	 * associated file input stream.
	 * @return the associated file object of the
	 * associated file input stream.
	 */
	public File getFile(){
		// Returns the File given to the constructor, so callers can still reach it after the
		// stream is passed on.
		return file;	
	}	
}
