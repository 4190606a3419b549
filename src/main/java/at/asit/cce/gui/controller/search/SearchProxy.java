/*
 * Sends each search query to every registered handler as its own scheduled Eclipse job, after
 * cancelling the jobs from the previous query. One lazily created shared instance holds the
 * handlers, the live job queue and a job-name counter.
 */
package at.asit.cce.gui.controller.search;

import at.asit.cce.gui.controller.commandhandler.jobs.SearchJob;

import java.util.Vector;

import org.eclipse.core.runtime.jobs.Job;

public class SearchProxy {

    protected static SearchProxy searchProxy;

    protected Vector<ISearchHandler> searchHandlers = new Vector<ISearchHandler>();
    protected Vector<Job> jobQueue = new Vector<Job>();

    /**
     * Never reset, so names keep counting across queries: two handlers give "0" and "1", then "2"
     * and "3".
     */
    int jobIndex = 0;

    protected SearchProxy() {
    }

    public static SearchProxy getInstance() {
        if (searchProxy == null) {
            searchProxy = new SearchProxy();
        }
        return searchProxy;
    }

    public void addSearchHandler(final ISearchHandler searchHandler) {
        searchHandlers.add(searchHandler);
    }

    /**
     * Synchronized so that clearing the old queue and filling the new one run as one step per
     * call.
     */
    public synchronized void executeSearch(final String searchQuery) {
        // kill pending jobs
        for (final Job job : jobQueue) {
            // This only asks the job to stop; a job already running may still finish.
            job.cancel();
        }
        jobQueue.removeAllElements();

        for (final ISearchHandler searchHandler : searchHandlers) {
            final SearchJob searchJob = new SearchJob("" + jobIndex,
                    searchHandler, searchQuery);

            // start job
            searchJob.schedule();
            jobIndex++;

            // add job to queue
            jobQueue.add(searchJob);
        }
    }

}
