package at.asit.cce.gui.presenter.managers.certstore.presenter;

import at.asit.cce.gui.controller.search.SearchProxy;

/**
 * Runs one search after a delay; each interrupt during the wait starts the full delay again.
 */
public class SleepThread extends Thread
{
	protected int millis;
	protected boolean finished;
	protected String searchQuery;

	/***
	 * Initialize the query thread
	 *
	 * @param millis
	 *            sleep time until query will be executed
	 */
	public SleepThread(int millis)
	{
		this.millis = millis;
		// Starts as true; run never changes it, so only setFinished does.
		this.finished = true;
	}

	/**
	 * Start the search thread (will wait for the specified intervall and than
	 * search)
	 */
	public void run()
	{
		while (true)
		{
			try
			{
				// An interrupt lands in the catch below and the loop sleeps the full millis again,
				// so the search waits for a quiet period.
				sleep(millis);

				// search only if query is at least 5 characters long
				if (searchQuery != null && searchQuery.length() < 5)
				{
					// Queries of 1 to 4 characters are sent as null; a null query is passed on
					// unchanged.
					searchQuery = null;
				}

				SearchProxy.getInstance().executeSearch(searchQuery);
				// Only one search is run per thread, and the thread ends after it.
				break;

			}
			catch (InterruptedException e)
			{
				// Ignore exception
			}
		}
	}

	/***
	 * returns true when thread finished
	 *
	 * @return true when thread finished
	 */
	public boolean isFinished()
	{
		return finished;
	}

	/***
	 * Marks the thread as finished
	 *
	 * @param finished
	 *            value to set
	 */
	public void setFinished(boolean finished)
	{
		this.finished = finished;
	}

	/***
	 * gets the query
	 *
	 * @return the searchquery
	 */
	public String getSearchQuery()
	{
		return searchQuery;
	}

	/***
	 * sets the query
	 *
	 * @param searchQuery
	 *            query to set
	 */
	public void setSearchQuery(String searchQuery)
	{
		this.searchQuery = searchQuery;
	}
}
