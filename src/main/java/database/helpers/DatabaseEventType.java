package database.helpers;

/**
 * The kinds of changes a database controller reports to its observers
 */
public enum DatabaseEventType {
	/**
	 * Renaming a constant changes its name() and toString(), and so any text built from them.
	 */
	CUSTOMER_LOGGED_IN, CUSTOMER_CREATED, CUSTOMER_CHANGED, ACCOUNT_CREATED, TRANSACTION_PROCESSED, TRANSACTION_INTEREST
}
