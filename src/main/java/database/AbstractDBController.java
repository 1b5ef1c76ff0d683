/*
 * An abstract storage contract for customers, accounts, transactions and interest, extending
 * Observable so implementations can notify observers of changes.
 */
package database;

import container.Account;
import container.Customer;
import container.Transaction;

import java.util.List;
import java.util.Observable;

public abstract class AbstractDBController extends Observable {
	public abstract Customer getCustomer(int customerID, String pwd) throws Throwable;

	public abstract List<Customer> getAllCutstomers() throws Throwable;

	public abstract int addCustomer(Customer c) throws Throwable;

	public abstract int addAccount(Account a, Customer c) throws Throwable;

	public abstract boolean isAccount(Account a) throws Throwable;

	public abstract List<Account> getAccounts(Customer c) throws Throwable;

	public abstract List<Transaction> getTransactions(Account a) throws Throwable;

	public abstract void updateCustomer(Customer c) throws Throwable;

	public abstract void addTransaction(Transaction t) throws Throwable;

	public abstract void updateInterest() throws Throwable;

	/**
	 * Declares no exception, unlike the other methods, so implementations handle failures
	 * themselves.
	 */
	public abstract void signOff(int customerID);
}
