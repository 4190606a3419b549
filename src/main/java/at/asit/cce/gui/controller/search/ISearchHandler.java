package at.asit.cce.gui.controller.search;

// interface for the sequence handling the search operations

public interface ISearchHandler {
	
	/**
	 * Callers set the query first and then run the three phases in the order declared.
	 */
	void setSearchQuery(String searchQuery);
	void executeInterruptablePreSearch() throws SearchException;
	void executeNonInterruptableSearch() throws SearchException;
	void executeInterruptablePostSearch() throws SearchException;
        /**
         * Removes earlier results. It can be called without running a search.
         */
        void cleanUp();
}
