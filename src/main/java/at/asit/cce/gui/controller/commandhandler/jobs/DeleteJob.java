/*
 * Deletes the temp subdirectory of the configured base directory through the configured file
 * deleter, and can then end the whole process.
 */
package at.asit.cce.gui.controller.commandhandler.jobs;

import at.asit.cce.gui.configuration.CCEConfig;
import at.asit.cce.util.Utils;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Job for deleting the temporary items
 *
 */
public class DeleteJob extends Job {

	boolean shutdown;
	
	public DeleteJob(String name, boolean shutdown) {
		super(name);
		this.shutdown = shutdown;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		File baseDir = CCEConfig.CCEMAINCONFIG.getBaseDirectory();
		File temp = new File(baseDir,"temp");
		Utils.recursiveDelete(temp, CCEConfig.CCEMAINCONFIG.getFileDeleter());
		// With shutdown set, the JVM exits right after the deletion, so OK_STATUS is never
		// returned.
		if(shutdown)
			System.exit(0);
		
		return Status.OK_STATUS;
	}
	
	/**
	 * Runs the deletion synchronously on the calling thread with a null monitor, without
	 * scheduling the job; run never reads the monitor.
	 */
	public void start(){
		this.run(null);
	}
}
