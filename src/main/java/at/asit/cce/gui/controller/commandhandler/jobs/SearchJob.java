/*
 * Drives an ISearchHandler through three phases in order: an interruptable pre-search, a
 * non-interruptable search and an interruptable post-search. Cancellation is checked between the
 * phases.
 */
package at.asit.cce.gui.controller.commandhandler.jobs;

import at.asit.cce.gui.controller.search.ISearchHandler;
import at.asit.cce.gui.controller.search.SearchException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Job for searching
 *
 */
public class SearchJob extends Job {

	/**
	 * Search handler
	 */
	protected ISearchHandler searchHandler;
	
	/**
	 * Search query (strings, ...)
	 */
	protected String searchQuery;
	
	public SearchJob(String name, ISearchHandler searchHandler, String searchQuery) {
		super(name);
		
		this.searchHandler = searchHandler;
		this.searchQuery = searchQuery;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		
		// A null query means clean up and stop; the handler never receives a query.
		if(this.searchQuery == null){
			this.searchHandler.cleanUp();
			return Status.OK_STATUS;
		}
		
		this.searchHandler.setSearchQuery(searchQuery);
		try{
			// A SearchException from any phase is reported as CANCEL_STATUS, the same as a user
			// cancel.
			this.searchHandler.executeInterruptablePreSearch();
		}
		catch(SearchException e){
			return Status.CANCEL_STATUS;
		}
		// Cancellation is only checked between phases, so a phase that has started finishes first.
		if(monitor.isCanceled())
			return Status.CANCEL_STATUS;
		
		try{
			// This phase always runs to its end once started; a cancel takes effect only
			// afterwards.
			this.searchHandler.executeNonInterruptableSearch();
		}
		catch(SearchException e){
			return Status.CANCEL_STATUS;
		}
		if(monitor.isCanceled())
			return Status.CANCEL_STATUS;

		try{
			this.searchHandler.executeInterruptablePostSearch();
		}
		catch(SearchException e){
			return Status.CANCEL_STATUS;
		}

		// Checked again after the last phase, so a late cancel still yields CANCEL_STATUS even
		// though all work has completed.
		if(monitor.isCanceled())
			return Status.CANCEL_STATUS;
			
		return Status.OK_STATUS;
	}
}
