/*
 * An observer that writes database events as lines appended to a log file. The constructor
 * attaches a file handler in append mode. Its formatter wraps each message with the record's time
 * in a DatabaseLogEntry and ends it with a newline. update accepts only DatabaseEvent arguments
 * from an AbstractDBController. It picks a message by the type of the event's object and the event
 * type, and any other combination is ignored.
 */
package database;

import container.Account;
import container.Customer;
import container.Transaction;

import database.helpers.DatabaseEvent;
import database.helpers.DatabaseEventType;
import database.helpers.DatabaseLogEntry;

import globals.BankSettings;

import java.io.IOException;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class DatabaseEventLogger implements Observer {
	public static final String	logPath	= "db_res/db.log";

	private Logger				logger	= Logger.getLogger(DatabaseEventLogger.class.getName());

	public DatabaseEventLogger() {
		try {
			// Append mode keeps earlier entries across restarts; if the file can't be opened, the
			// error is printed and no file handler is attached.
			FileHandler fh = new FileHandler(DatabaseEventLogger.logPath, true);
			fh.setFormatter(new Formatter() {
				@Override
				public String format(LogRecord record) {
					DatabaseLogEntry entry = new DatabaseLogEntry(new Date(record.getMillis()), record.getMessage());
					return entry + "\n";
				}
			});

			logger.addHandler(fh);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void update(Observable o, Object arg) {
		// Events from other observables, or arguments that are not a DatabaseEvent, are ignored.
		if (o instanceof AbstractDBController && arg instanceof DatabaseEvent) {
			DatabaseEvent event = (DatabaseEvent) arg;
			if (event.getObject() instanceof Customer) {
				Customer c = (Customer) event.getObject();
				switch (event.getEvent()) {
				case CUSTOMER_LOGGED_IN:
					logger.info("Customer " + c.getCustomerID() + " logged in.");
					break;
				case CUSTOMER_CREATED:
					logger.info("Customer " + c.getCustomerID() + " registered.");
					break;
				case CUSTOMER_CHANGED:
					logger.info("Customer " + c.getCustomerID() + " changed their details.");
					break;
				default:
					break;
				}
			} else if (event.getObject() instanceof Account) {
				Account a = (Account) event.getObject();
				switch (event.getEvent()) {
				case ACCOUNT_CREATED:
					logger.info("Account " + a.getAccountID() + " was created.");
					break;
				default:
					break;
				}
			} else if (event.getObject() instanceof Transaction) {
				Transaction t = (Transaction) event.getObject();
				switch (event.getEvent()) {
				case TRANSACTION_PROCESSED:
					// Sender id -1 stands for the bank itself, as in the proxy's interest run.
					if (t.getFromAccount().getAccountID() == -1) {
						logger.info("Transaction from E-BANK System to account " + t.getToAccount().getAccountID() + ". Amount: " + t.getAmount() + ".");
					} else {
						logger.info("Transaction from account " + t.getFromAccount().getAccountID() + " to account "
								+ t.getToAccount().getAccountID() + ". Amount: " + t.getAmount() + ".");
					}
					break;
				// This event carries an empty Transaction, so it reaches this branch; an interest
				// of 0.25 is logged as "25.0%".
				case TRANSACTION_INTEREST:
					logger.info("Starting interest transactions. (" + BankSettings.getInterest() * 100.0 + "% " + BankSettings.getInterestRate() + ")");
					break;
				default:
					break;
				}
			}
		}
	}
}
