package at.asit.cce.gui.presenter.managers.common.actions;

import at.asit.cce.api.encryption.EncryptionContainer;
import at.asit.cce.api.encryption.FileEncryptionException;
import at.asit.cce.api.encryption.smimecontainer.SmimeContainer;
import at.asit.cce.gui.language.Messages;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * This class represents an add container operation.
 * It is used to display the progress of container operations to the user.
 *
 */
public class AddContainer implements IRunnableWithProgress {
	/**
	 * The encryption container to be read.
	 */
    EncryptionContainer encryptionContainer;
    
    /**
     * The input stream pointing to the encrypted file.
     */
    InputStream inputStream;
    
    /**
     * The logger of this class.
     */
    protected Logger logger = Logger.getLogger(this.getClass().getName());
    
    /**
     * Default constructor.
     * Creates a new SMIME container for the given input stream.
     * @param inputStream The input stream pointing to the file to be added.
     */
    public AddContainer(InputStream inputStream) {
		// Every instance reads an S/MIME container, whatever the file holds.
		this.encryptionContainer = new SmimeContainer();
		this.inputStream = inputStream;
	}
    
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		
		// The monitor is attached before the task starts, so progress from readFrom reaches it.
		// The task is sized at 100 units.
		encryptionContainer.addProgressListener(monitor);
		monitor.beginTask(Messages.AddContainer_0,100);
		
		try {
			encryptionContainer.readFrom(inputStream);
		} catch (FileEncryptionException e) {
			logger.debug("Cannot read container:"+e);//$NON-NLS-1$
			encryptionContainer = null;
			monitor.done();
			return;
		}
		
		monitor.done();
		encryptionContainer.removeProgressListeners();
	}

	/**
	 * Returns the encryption container to be added.
	 * @return The encryption container to be added, or null if it could not be read.
	 */
	public EncryptionContainer getEncryptionContainer() {
		return encryptionContainer;
	}
}
