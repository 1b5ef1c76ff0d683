package container;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.Observable;

/**
 * Representation of a bank account in this application.
 * A customer can have multiple accounts
 * 
 * @see Customer
 */
public class Account extends Observable implements Serializable {

	/**
	 * Changing this value stops previously serialized Account instances from being read back.
	 */
	private static final long serialVersionUID = -2180998046770232498L;

	/**
	 * The account id
	 */
	private int accountID;
	/**
	 * Currently balance (Kontostand) that is available on this account
	 */
	private BigDecimal balance;

	/**
	 * All the transaction of this account that are completed
	 * 
	 * @see Transaction
	 */
	private List<Transaction> history;

	/**
	 * @return the current unique account id
	 */
	public int getAccountID() {
		return accountID;
	}

	/**
	 * Creates an new empty account
	 */
	public Account() {
		setBalance(BigDecimal.ZERO);
	}

	/**
	 * Create an new account with an specific id
	 * 
	 * @param accountID
	 *            - The account id
	 */
	public Account(int accountID) {
		// Goes through setBalance, so observers are notified. None can be registered yet inside
		// the constructor.
		this.setAccountID(accountID);
		setBalance(BigDecimal.ZERO);
	}

	/**
	 * Sets the unique account id for this account
	 * 
	 * @param accountID
	 *            - The id that is set
	 */
	public void setAccountID(int accountID) {
		this.accountID = accountID;
	}

	/**
	 * @return the current balance for this account
	 */
	public BigDecimal getBalance() {
		return balance;
	}

	/**
	 * Sets the new balance for this account
	 * 
	 * @param balance
	 *            - The new balance
	 */
	public void setBalance(BigDecimal balance) {
		this.balance = balance;

		// Observable only notifies after setChanged, so without it notifyObservers does nothing.
		setChanged();
		notifyObservers();
	}

	/**
	 * Sets the history list for this account
	 * 
	 * @param history
	 *            - The new list that will be used
	 */
	public void setHistory(List<Transaction> history) {
		// The history stays null until this is called.
		this.history = history;
	}

	/**
	 * @return the current list of transactions for this account
	 */
	public List<Transaction> getHistory() {
		return history;
	}
	
	@Override
	public String toString() {
		// Other code finds accounts by comparing this string with an account id, so it must stay
		// the bare id.
		return String.valueOf(accountID);
	}

}
