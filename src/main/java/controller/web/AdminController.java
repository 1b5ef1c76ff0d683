/*
 * Session bean for the admin pages: it edits the bank's interest settings, books credit
 * transactions from the bank into a customer account, lists all customers and reads the database
 * event log. The interest fields are loaded from BankSettings on construction and written back
 * only by commitSettings. fillEventLog reads the current log file and its numbered rotations,
 * filters the entries by the optional logFrom and logUntil bounds and stores them in events for
 * the view.
 */
package controller.web;

import container.Account;
import container.Customer;
import container.InterestRate;
import container.Transaction;
import container.TransactionType;

import database.Database;
import database.DatabaseEventLogger;
import database.helpers.DatabaseLogEntry;

import globals.BankSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

@ManagedBean
@SessionScoped
public class AdminController implements Serializable {
	private static final long serialVersionUID = 4270909178523460235L;

	private InterestRate interestRate;
	private double interestAmount;
	private List<DatabaseLogEntry> events = new ArrayList<>();
	private List<Customer> customers = new ArrayList<>();

	/**
	 * Form fields for the admin credit booking; validation requires a receiver ID of at least five
	 * digits and a non-negative amount.
	 */
	@NotNull(message = "Bitte geben Sie eine Kontonummer ein!")
	@Pattern(regexp = "(\\d){5,}", message = "Bitte geben Sie mindestens 5 Zahlen ein")
	private String recieverAccountID;
	@NotNull(message = "Bitte geben sie ein Verwendungszweck an!")
	private String paymentReason;
	@Min(0)
	@NotNull(message = "Bitte geben sie ein Betrag an!")
	private BigDecimal amount;
	private Date logFrom;
	private Date logUntil;

	public AdminController() {
		this.interestRate = BankSettings.getInterestRate();
		// BankSettings holds the interest as a fraction while the form shows a percentage, e.g.
		// 0.025 is shown as 2.5; commitSettings divides by 100 to convert back.
		interestAmount = BankSettings.getInterest() * 100;
	}

	public void commitSettings() {
		BankSettings.setInterestRate(interestRate);
		BankSettings.setInterest(interestAmount / 100);
	}

	public void addTransaction() {
		Transaction t = new Transaction();
		Account from = new Account();
		Account to = new Account();
		// Sender ID -1 marks a booking by the bank itself; the PDF and Excel exports show such
		// senders as E-BANK-SYSTEM.
		from.setAccountID(-1);

		to.setAccountID(Integer.parseInt(recieverAccountID));
		t.setFromAccount(from);
		t.setPaymentReason(paymentReason);
		t.setAmount(amount);
		t.setDate(new Date());
		t.setToAccount(to);
		t.setType(TransactionType.CREDIT);

		try {
			Database.getInstance().addTransaction(t);
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	public void filterLog() {
		fillEventLog();
	}

	public void fillEventLog() {
		String path = DatabaseEventLogger.logPath;

		BufferedReader eventLog;
		List<DatabaseLogEntry> logs = new ArrayList<>();

		// Reads the base log file first, then path.1, path.2 and so on, stopping at the first file
		// that cannot be opened.
		for (int i = 1; i <= Integer.MAX_VALUE; ++i) {
			try {
				eventLog = new BufferedReader(new FileReader(new File(path)));
			} catch (FileNotFoundException e) {
				// breaking if file does not exist anymore
				break;
			}

			String line = null;
			DatabaseLogEntry entry = null;

			while (true) {
				try {
					line = eventLog.readLine();
					if (line == null)
						break;
					entry = new DatabaseLogEntry(line);
				} catch (IOException e) {
					e.printStackTrace();
				}
				logs.add(entry);
			}

			try {
				eventLog.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			path = DatabaseEventLogger.logPath + "." + i;
		}

		// sort and filter log messages
		Collections.sort(logs);
		// Reverses the sort so the entries appear in the opposite of their natural order.
		Collections.reverse(logs);

		for (int i = 0; i < logs.size(); ++i) {
			if (logFrom == null)
				break;

			// Removing shifts the following entries down, so i is decremented to check the entry
			// that moved into this slot; a null logFrom skips this filter entirely.
			if (logs.get(i).getEventTime().before(logFrom)) {
				logs.remove(logs.get(i));
				--i;
			}
		}

		for (int i = 0; i < logs.size(); ++i) {
			if (logUntil == null)
				break;

			// Same removal scheme for the upper bound; entries exactly at logFrom or logUntil are
			// kept because before and after are strict comparisons.
			if (logs.get(i).getEventTime().after(logUntil)) {
				logs.remove(logs.get(i));
				--i;
			}
		}

		setEvents(logs);
	}

	/**
	 * Loads all customers into customers and returns nothing; on a database failure the previous
	 * list stays.
	 */
	public void getUserList() {
		try {
			setCustomers(Database.getInstance().getAllCutstomers());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @return the current interest rate
	 */
	public InterestRate getInterestRate() {
		return interestRate;
	}

	/**
	 * 
	 * @param interestRate
	 *            the new interest rate
	 */
	public void setInterestRate(InterestRate interestRate) {
		this.interestRate = interestRate;
	}

	/**
	 * 
	 * @return the amount of interest
	 */
	public double getInterestAmount() {
		return interestAmount;
	}

	/**
	 * 
	 * @param interestAmount
	 *            new interest amount
	 */
	public void setInterestAmount(double interestAmount) {
		this.interestAmount = interestAmount;
	}

	/**
	 * 
	 * @return all events that happened in our database
	 */
	public List<DatabaseLogEntry> getEvents() {
		return events;
	}

	/**
	 * 
	 * @param events
	 *            all event that happened
	 */
	public void setEvents(List<DatabaseLogEntry> events) {
		this.events = events;
	}


	public String getRecieverAccountID() {
		return recieverAccountID;
	}

	public void setRecieverAccountID(String recieverAccountID) {
		this.recieverAccountID = recieverAccountID;
	}

	public String getPaymentReason() {
		return paymentReason;
	}

	public void setPaymentReason(String paymentReason) {
		this.paymentReason = paymentReason;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public Date getLogFrom() {
		return logFrom;
	}

	public void setLogFrom(Date logFrom) {
		this.logFrom = logFrom;
	}

	public Date getLogUntil() {
		return logUntil;
	}

	public void setLogUntil(Date logUntil) {
		this.logUntil = logUntil;
	}

	/**
	 * @return the customers
	 */
	public List<Customer> getCustomers() {
		return customers;
	}

	/**
	 * @param customers the customers to set
	 */
	public void setCustomers(List<Customer> customers) {
		this.customers = customers;
	}

}
