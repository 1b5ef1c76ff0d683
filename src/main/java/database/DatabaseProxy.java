/*
 * Wraps another AbstractDBController and forwards storage calls. It keeps an in-memory map from
 * account id to Account, which every caller of the Database singleton shares, and it reports
 * changes to observers. Accounts enter the map at login, at account creation and at a customer's
 * first account load, and signOff removes them. addTransaction and updateInterest then change
 * balances and already-read histories on those same objects, so later reads see updates without
 * reloading. Each notification runs setChanged, notifyObservers, clearChanged, because Observable
 * notifies only when marked changed.
 */
package database;

import container.Account;
import container.Customer;
import container.Transaction;
import container.TransactionType;

import database.helpers.DatabaseEvent;
import database.helpers.DatabaseEventType;

import globals.BankSettings;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DatabaseProxy extends AbstractDBController {
	/**
	 * A concurrent map allows reads and writes from several threads without external locking.
	 */
	private ConcurrentHashMap<Integer, Account>	accounts	= new ConcurrentHashMap<Integer, Account>();
	private AbstractDBController		database;

	public DatabaseProxy(AbstractDBController database) {
		// Rejecting null here lets every later call forward without checks.
		if (database == null)
			throw new NullPointerException("DatabaseProxy : database can't be null");

		this.database = database;
	}

	@Override
	public Customer getCustomer(int customerID, String pwd) throws Throwable {
		Customer c = database.getCustomer(customerID, pwd);
		// A null customer is passed on with no caching and no event.
		if (c == null) {
			return null;
		}
		for (Account account : c.getAccounts()) {
			// The customer's own Account objects go into the map, so later updates change what the
			// customer holds.
			this.accounts.put(account.getAccountID(), account);
		}

		DatabaseEvent e = new DatabaseEvent(c, DatabaseEventType.CUSTOMER_LOGGED_IN);
		setChanged();
		notifyObservers(e);
		clearChanged();

		return c;
	}

	@Override
	public List<Customer> getAllCutstomers() throws Throwable {
		return database.getAllCutstomers();
	}

	@Override
	public int addCustomer(Customer c) throws Throwable {
		int newID = database.addCustomer(c);
		// The new id is set before notifying, so the logger reports it.
		c.setCustomerID(newID);

		DatabaseEvent e = new DatabaseEvent(c, DatabaseEventType.CUSTOMER_CREATED);
		setChanged();
		notifyObservers(e);
		clearChanged();

		return newID;
	}

	@Override
	public int addAccount(Account a, Customer c) throws Throwable {
		int acID = database.addAccount(a, c);
		accounts.put(acID, a);

		DatabaseEvent e = new DatabaseEvent(a, DatabaseEventType.ACCOUNT_CREATED);
		setChanged();
		notifyObservers(e);
		clearChanged();

		return acID;
	}

	@Override
	public boolean isAccount(Account a) throws Throwable {
		return database.isAccount(a);
	}

	@Override
	public List<Account> getAccounts(Customer c) throws Throwable {
		// When the customer already has accounts, only cached ones are returned, so an account
		// missing from the cache disappears from the list; accounts loaded here are cached.
		if (c.getAccounts() == null) {
			// On first load, the stored list is cached and attached to the customer, so later
			// calls take the else branch.
			List<Account> accs = database.getAccounts(c);
			for (Account acc : accs) {
				this.accounts.put(acc.getAccountID(), acc);
			}
			c.setAccounts(accs);
			return accs;
		} else {
			List<Account> accs = new LinkedList<Account>();
			for (Account acc : c.getAccounts()) {
				if (accounts.get(acc.getAccountID()) != null) {
					accs.add(accounts.get(acc.getAccountID()));
				}
			}
			return accs;
		}
	}

	@Override
	public List<Transaction> getTransactions(Account a) throws Throwable {
		// History is read from storage once per Account object and kept on it.
		if (a.getHistory() == null) {
			List<Transaction> history = database.getTransactions(a);
			a.setHistory(history);
			return history;
		} else {
			return a.getHistory();
		}
	}

	@Override
	public void updateCustomer(Customer c) throws Throwable {
		database.updateCustomer(c);

		DatabaseEvent e = new DatabaseEvent(c, DatabaseEventType.CUSTOMER_CHANGED);
		setChanged();
		notifyObservers(e);
		clearChanged();
	}

	@Override
	public void addTransaction(Transaction t) throws Throwable {
		// Set before storing, so storage and observers see the processing time.
		t.setDate(new Date());
		database.addTransaction(t);

		// Only cached accounts change in memory, e.g. a sender at 100 sending 30 drops to 70 and a
		// cached receiver at 50 rises to 80.
		if (accounts.containsKey(t.getFromAccount().getAccountID())) {
			BigDecimal balance = accounts.get(t.getFromAccount().getAccountID()).getBalance();
			BigDecimal newBalance = balance.add(t.getAmount().negate());
			accounts.get(t.getFromAccount().getAccountID()).setBalance(newBalance);
			// New transactions are placed at the head, keeping history newest-first; a history not
			// read yet is left to be read from storage, which holds the transaction already.
			if (accounts.get(t.getFromAccount().getAccountID()).getHistory() != null) {
				accounts.get(t.getFromAccount().getAccountID()).getHistory().add(0, t);
			}
		}

		if (accounts.containsKey(t.getToAccount().getAccountID())) {
			BigDecimal balance = accounts.get(t.getToAccount().getAccountID()).getBalance();
			BigDecimal newBalance = balance.add(t.getAmount());
			accounts.get(t.getToAccount().getAccountID()).setBalance(newBalance);
			if (accounts.get(t.getToAccount().getAccountID()).getHistory() != null) {
				accounts.get(t.getToAccount().getAccountID()).getHistory().add(0, t);
			}
		}

		DatabaseEvent e = new DatabaseEvent(t, DatabaseEventType.TRANSACTION_PROCESSED);
		setChanged();
		notifyObservers(e);
		clearChanged();
	}

	@Override
	public void updateInterest() throws Throwable {
		// Notified before any interest is applied, carrying a blank Transaction so the logger's
		// transaction branch handles it.
		DatabaseEvent e = new DatabaseEvent(new Transaction(), DatabaseEventType.TRANSACTION_INTEREST);
		setChanged();
		notifyObservers(e);
		clearChanged();

		// Storage applies interest first; the loop then mirrors it on cached accounts only.
		database.updateInterest();

		Account from = new Account();
		// Id -1 marks the bank as sender, which the logger recognizes.
		from.setAccountID(-1);
		for (Account a : accounts.values()) {
			// Only positive balances earn interest, e.g. 200 at 0.01 gives a credit of 2, so the
			// balance becomes 202.
			if (a.getBalance().compareTo(BigDecimal.ZERO) > 0) {
				Transaction t = new Transaction();
				t.setDate(new Date());
				t.setAmount(a.getBalance().multiply(BigDecimal.valueOf(BankSettings.getInterest())));
				t.setToAccount(a);
				t.setFromAccount(from);
				t.setType(TransactionType.CREDIT);
				t.setPaymentReason(BankSettings.getInterestReason());
				// As in addTransaction, the cached balance grows and the interest is placed at the
				// head of a history already read.
				a.setBalance(a.getBalance().add(t.getAmount()));
				if (a.getHistory() != null) {
					a.getHistory().add(0, t);
				}
			}
		}
	}

	@Override
	public void signOff(int customerID) {
		// A Customer with only the id set is enough to look up that customer's accounts in
		// storage.
		Customer c = new Customer();
		c.setCustomerID(customerID);

		try {
			List<Account> acc = database.getAccounts(c);
			if (acc != null) {
				for (Account a : acc) {
					// Drops each of the customer's accounts from the cache, so the next login
					// reloads them.
					accounts.remove(a.getAccountID());
				}
			}
		} catch (Throwable e) {
			// Failures are printed, not thrown, because signOff declares no exception.
			e.printStackTrace();
		}
	}
}
