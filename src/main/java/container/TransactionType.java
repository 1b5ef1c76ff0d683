package container;

/**
 * Container that describes the possible types of transactions
 * 
 * @see Transaction
 *
 */
public enum TransactionType {
	/**
	 * Admin bookings use CREDIT. Renaming a constant breaks serialized transactions.
	 */
	DEBITS, CREDIT
}
