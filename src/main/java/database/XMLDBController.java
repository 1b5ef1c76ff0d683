/*
 * Stores and reads bank customers, accounts and transactions as XML documents in three Berkeley DB
 * XML containers, customer.dbxml, account.dbxml and transaction.dbxml, with one document per
 * record named by its numeric ID. Each operation creates its own XmlManager and opens the
 * container it needs. It runs XQuery through makeQuery with bound variables and reads the flat
 * result sequence by position. In a finally block it deletes the results and hands manager and
 * container to XMLDB.cleanup. Writes go through putDoc, which inserts a document or, in update
 * mode, replaces the stored one of the same name, and adding a transaction also rewrites the
 * balance of each account it touches.
 */
package database;

import com.sleepycat.db.LockMode;
import com.sleepycat.dbxml.XmlContainer;
import com.sleepycat.dbxml.XmlDocument;
import com.sleepycat.dbxml.XmlDocumentConfig;
import com.sleepycat.dbxml.XmlException;
import com.sleepycat.dbxml.XmlManager;
import com.sleepycat.dbxml.XmlQueryContext;
import com.sleepycat.dbxml.XmlResults;
import com.sleepycat.dbxml.XmlTransaction;
import com.sleepycat.dbxml.XmlUpdateContext;
import com.sleepycat.dbxml.XmlValue;

import container.Account;
import container.Customer;
import container.Gender;
import container.Transaction;
import container.TransactionType;

import database.helpers.XmlStringFactory;

import globals.BankSettings;
import globals.XMLDB;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Core Class that connects to Oracle's Berkeley DB XML database. The Class allows
 * access to the XML database and thereby creating, reading and editing customer, accounts
 * and transaction data stored in the database. THe Class mainly submits xqueries to the
 * database.
 *
 */
public class XMLDBController extends AbstractDBController {
	/**
	 * Selects how putDoc treats a document whose name is already stored: INSERT lets the clash
	 * surface, UPDATE replaces the stored content.
	 */
	private enum request {
		UPDATE,
		INSERT;
	}

	/**
	 * Flag ensuring the containers are initialized only once
	 */
	private static boolean init = false;

	/**
	 * Creates a DB Controller object
	 * @throws XmlException if an error occures initializing the database collection.
	 */
	public XMLDBController() throws XmlException {
		if (!init){
			// The flag is set before initContainers runs, so later instances skip that call even
			// if it threw here.
			init = true;
			XMLDB.initContainers();
		}
	}

	/**
	 * {@inheritDoc}
	 * Implementation using BerkeleyDB XML.
	 */
	
	@Override
	public Customer getCustomer(int customerID, String pwd) throws XmlException {
		// Matches the customer by ID and by the SHA-256 hex of pwd, returning null when nothing
		// matches; otherwise the Customer holds the plain pwd passed in plus the accounts loaded
		// by getAccounts(Customer).
		XmlManager mgr = null;
		XmlContainer cont = null;
		XmlResults res = null;
		try {
			mgr = XMLDB.createXmlManager();
			cont = mgr.openContainer("customer.dbxml");
			// The query yields one flat sequence of nine atomic values per match, in exactly the
			// order the reads below consume them, so the return list and the reads must change
			// together.
			String query = "for $i in collection('customer.dbxml')/customers/customer\n";
			query += "where $i/customerID = $id and compare($i/password,$pass) = 0\n";
			query += "return ("
					+ "data($i/eMail),"
					+ "data($i/firstName),"
					+ "data($i/familyName),"
					+ "data($i/plz),"
					+ "data($i/city),"
					+ "data($i/street),"
					+ "data($i/tel),"
					+ "data($i/dob),"
					+ "data($i/gender))";

			XmlQueryContext qc = mgr.createQueryContext();
			qc.setVariableValue("id", new XmlValue(customerID));
			// Stored passwords are hashes, so the candidate is hashed the same way before the
			// compare; compare gives 0 only on an exact string match.
			qc.setVariableValue("pass", new XmlValue(hash(pwd)));
			res = makeQuery(query,qc,mgr);
			if(res.size()==0){
				return null;
			}
			XmlValue val;
			Customer c = new Customer();
			// A date that does not fit this pattern only prints a stack trace below, and dob stays
			// unset.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
			c.setCustomerID(customerID);
			c.setPassword(pwd);
			val = res.next();
			c.seteMail(val.asString());
			val = res.next();
			c.setFirstName(val.asString());
			val = res.next();
			c.setFamilyName(val.asString());
			val = res.next();
			// plz and tel arrive as XQuery numbers and are cast to int, which drops any fraction.
			c.setPlz((int) val.asNumber());
			val = res.next();
			c.setCity(val.asString());
			val = res.next();
			c.setStreet(val.asString());
			val = res.next();
			c.setTelephoneNumber((int)val.asNumber());
			val = res.next();
			try {
				c.setDob(df.parse(val.asString()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			val = res.next();
			// Any gender text other than the string form of MALE, including an empty one, is read
			// as FEMALE.
			if (val.asString().compareTo(Gender.MALE.toString()) == 0){
				c.setGender(Gender.MALE);
			} else {
				c.setGender(Gender.FEMALE);
			}
			// getAccounts(Customer) opens its own manager on the account container while this one
			// is still open.
			c.setAccounts(this.getAccounts(c));
			return c;
		} finally {
			// Results are deleted before the manager that produced them is cleaned up.
			if (res !=null){
				res.delete();
			}
			XMLDB.cleanup(mgr, cont);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see database.AbstractDBController#getAllCutstomers()
	 */
	@Override
	public List<Customer> getAllCutstomers() throws Throwable {
		// Reads every customer in ascending ID order; returns null, not an empty list, when no
		// customer is stored.
		XmlManager mgr = null;
		XmlContainer cont = null;
		XmlResults res = null;
		try {
			mgr = XMLDB.createXmlManager();
			cont = mgr.openContainer("customer.dbxml");
			String query = "for $i in collection('customer.dbxml')/customers/customer\n";
			query += "order by $i/customerID ascending\n";
			// Ten values per customer: the ID first, then the same nine fields that getCustomer
			// reads.
			query += "return ("
					+ "data($i/customerID),"
					+ "data($i/eMail),"
					+ "data($i/firstName),"
					+ "data($i/familyName),"
					+ "data($i/plz),"
					+ "data($i/city),"
					+ "data($i/street),"
					+ "data($i/tel),"
					+ "data($i/dob),"
					+ "data($i/gender))";
			XmlQueryContext qc = mgr.createQueryContext();
			res = makeQuery(query,qc,mgr);
			if(res.size()==0) {
				return null;
			}
			XmlValue val;
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
			List<Customer> customers = new LinkedList<Customer>();
			// Each pass consumes ten values, and the loop stops when the value that would start
			// the next record is null.
			while(( val = res.next()) != null) {
				Customer c = new Customer();
				//no password for you! ;-)
				c.setCustomerID((int)val.asNumber());
				val = res.next();
				c.seteMail(val.asString());
				val = res.next();
				c.setFirstName(val.asString());
				val = res.next();
				c.setFamilyName(val.asString());
				val = res.next();
				c.setPlz((int) val.asNumber());
				val = res.next();
				c.setCity(val.asString());
				val = res.next();
				c.setStreet(val.asString());
				val = res.next();
				c.setTelephoneNumber((int)val.asNumber());
				val = res.next();
				try {
					c.setDob(df.parse(val.asString()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				val = res.next();
				if (val.asString().compareTo(Gender.MALE.toString()) == 0){
					c.setGender(Gender.MALE);
				} else {
					c.setGender(Gender.FEMALE);
				}
				c.setAccounts(this.getAccounts(c));
				customers.add(c);
			}
			return customers;
		} finally {
			if (res !=null){
				res.delete();
			}
			XMLDB.cleanup(mgr, cont);
		}
	}



	/**
	 * {@inheritDoc}
	 * Implementation using BerkeleyDB XML.
	 */
	@Override
	public int addCustomer(Customer c) throws XmlException {
		// Gives c the next free customer ID, stores it and returns that ID, which is also left set
		// on the caller's object.
		XmlManager mgr = null;
		XmlContainer cont = null;
		try {
			mgr = XMLDB.createXmlManager();
			cont = mgr.openContainer("customer.dbxml");
			c.setCustomerID(getNewCustomerID());
			String oldPass = c.getPassword();
			// The password is swapped for its hash only while the XML string is built and then
			// restored, so the stored document holds the hash and the caller's object keeps the
			// plain text.
			c.setPassword(hash(oldPass));
			String customer = XmlStringFactory.customerXML(c);
			c.setPassword(oldPass);
			XmlDocumentConfig conf = new XmlDocumentConfig();
			// Content is parsed for XML syntax only, without schema validation.
			conf.setWellFormedOnly(true);
			XmlDocument doc = mgr.createDocument();
			doc.setContent(customer);
			// The document name is the decimal ID; the update path of putDoc finds the stored
			// document by this name.
			doc.setName(String.valueOf(c.getCustomerID()));
			putDoc(cont, mgr, doc, conf, request.INSERT);
			return c.getCustomerID();
		} finally {

			XMLDB.cleanup(mgr, cont);
		}
	}

	/**
	 * {@inheritDoc}
	 * Implementation using BerkeleyDB XML.
	 */

	@Override
	public int addAccount(Account a, Customer c) throws XmlException {
		// Gives a the next free account ID, stores it as owned by customer c and returns that ID.
		XmlManager mgr = null;
		XmlContainer cont = null;
		try {
			mgr = XMLDB.createXmlManager();
			cont = mgr.openContainer("account.dbxml");
			a.setAccountID(getNewAccountID());
			String account = XmlStringFactory.accountXML(a,c);
			XmlDocumentConfig conf = new XmlDocumentConfig();
			conf.setWellFormedOnly(true);
			XmlDocument doc = mgr.createDocument();
			doc.setContent(account);
			doc.setName(String.valueOf(a.getAccountID()));
			putDoc(cont, mgr, doc, conf, request.INSERT);
			return a.getAccountID();
		} finally {

			XMLDB.cleanup(mgr, cont);
		}
	}

	/**
	 * {@inheritDoc}
	 * Implementation using BerkeleyDB XML.
	 */
	@Override
	public void updateCustomer(Customer c) throws XmlException {
		// Rewrites the document named by c's current ID, so c must already carry its ID; if no
		// such document exists, the first putDocument call in putDoc stores it as new.
		XmlManager mgr = null;
		XmlContainer cont = null;
		try {
			mgr = XMLDB.createXmlManager();
			cont = mgr.openContainer("customer.dbxml");
			String oldPass = c.getPassword();
			// Same hash-and-restore step as addCustomer, so the stored password stays hashed.
			c.setPassword(hash(oldPass));
			String customer = XmlStringFactory.customerXML(c);
			c.setPassword(oldPass);
			XmlDocumentConfig conf = new XmlDocumentConfig();
			conf.setWellFormedOnly(true);
			XmlDocument doc = mgr.createDocument();
			doc.setContent(customer);
			doc.setName(String.valueOf(c.getCustomerID()));
			putDoc(cont, mgr, doc, conf, request.UPDATE);
		} finally {
			XMLDB.cleanup(mgr, cont);
		}
	}

	/**
	 * Generates a new customer ID
	 * @return new Customer ID
	 * @throws XmlException
	 */
	private int getNewCustomerID() throws XmlException {
		// Returns one above the highest stored customer ID, or 100000 when none is stored: max()
		// of an empty sequence is empty, so next() gives null and the default stays. Example: with
		// IDs 100000 and 100004 stored, the result is 100005.
		XmlManager mgr = null;
		XmlContainer cont = null;
		XmlResults res = null;
		try {
			mgr = XMLDB.createXmlManager();
			cont = mgr.openContainer("customer.dbxml");
			String query = "max(collection('customer.dbxml')/customers/customer/customerID)";

			XmlQueryContext qc = mgr.createQueryContext();
			res = makeQuery(query,qc,mgr);

			XmlValue val;
			int id = 100000;
			if ((val = res.next()) != null) {
				id = (int) val.asNumber() + 1;
			}
			return id;

		} finally {
			if (res != null){
				res.delete();
			}
			XMLDB.cleanup(mgr, cont);
		}
	}

	/**
	 * Generates a new acoount ID
	 * @return new Account ID
	 * @throws XmlException
	 */
	private int getNewAccountID() throws XmlException {
		// Same scheme as getNewCustomerID, over account IDs and also starting at 100000.
		XmlManager mgr = null;
		XmlContainer cont = null;
		XmlResults res = null;
		try {
			mgr = XMLDB.createXmlManager();
			cont = mgr.openContainer("account.dbxml");
			String query = "max(collection('account.dbxml')/accounts/account/accountID)";

			XmlQueryContext qc = mgr.createQueryContext();
			res = makeQuery(query,qc,mgr);

			XmlValue val;
			int id = 100000;
			if ((val = res.next()) != null) {
				id = (int) val.asNumber() + 1;
			}
			return id;

		} finally {
			if (res != null){
				res.delete();
			}
			XMLDB.cleanup(mgr, cont);
		}
	}

	/**
	 * Generates a new transaction ID
	 * @return new transaction ID
	 * @throws XmlException
	 */
	private int getNewTransactionID() throws XmlException {
		XmlManager mgr = null;
		XmlContainer cont = null;
		XmlResults res = null;
		try {
			mgr = XMLDB.createXmlManager();
			cont = mgr.openContainer("transaction.dbxml");
			String query = "max(collection('transaction.dbxml')/transactions/transaction/transID)";

			XmlQueryContext qc = mgr.createQueryContext();
			res = makeQuery(query,qc,mgr);

			XmlValue val;
			// Transaction IDs start at 0, not 100000, when no transaction is stored yet.
			int id = 0;
			if ((val = res.next()) != null) {
				id = (int) val.asNumber() + 1;
			}
			return id;

		} finally {
			if (res != null){
				res.delete();
			}
			XMLDB.cleanup(mgr, cont);
		}
	}

	/**
	 * Checks if the given customer ID is a actually registerd customer ID
	 * @param customerID the customer ID to be checked
	 * @return True if the Customer exists, false if not.
	 * @throws XmlException
	 */

	private boolean isCustomer(int customerID) throws XmlException {
		// True when at least one customer document carries this ID.
		XmlManager mgr = null;
		XmlContainer cont = null;
		XmlResults res = null;
		try {
			mgr = XMLDB.createXmlManager();
			cont = mgr.openContainer("customer.dbxml");
			String query = "for $i in collection('customer.dbxml')/customers/customer\n";
			query += "where $i/customerID = $id\n";
			query += "return number($i/customerID)";

			XmlQueryContext qc = mgr.createQueryContext();
			qc.setVariableValue("id", new XmlValue(customerID));
			res = makeQuery(query,qc,mgr);
			boolean exists = false;
			if (res.size()>0){
				exists = true;
			}
			return exists;
		} finally {
			if (res != null){
				res.delete();
			}
			XMLDB.cleanup(mgr, cont);
		}
	}

	/**
	 * Checks if the given account ID is a actually registerd account ID
	 * @param a the account to be checked
	 * @return True if the account exists, false if not
	 * @throws XmlException
	 */
	@Override
	public boolean isAccount (Account a) throws XmlException {
		// True when at least one account document carries the ID of a; only the ID of a is read.
		XmlManager mgr = null;
		XmlContainer cont = null;
		XmlResults res = null;
		try {
			mgr = XMLDB.createXmlManager();
			cont = mgr.openContainer("account.dbxml");
			String query = "for $i in collection('account.dbxml')/accounts/account\n";
			query += "where $i/accountID = $id\n";
			query += "return number($i/accountID)";

			XmlQueryContext qc = mgr.createQueryContext();
			qc.setVariableValue("id", new XmlValue(a.getAccountID()));
			res = makeQuery(query,qc,mgr);
			boolean exists = false;
			if (res.size()>0){
				exists = true;
			}
			res.delete();
			return exists;
		} finally {
			if (res != null){
				res.delete();
			}
			XMLDB.cleanup(mgr, cont);
		}
	}

	/* (non-Javadoc)
	 * @see database.AbstractDBController#getAccounts(container.Customer)
	 */
	@Override
	public List<Account> getAccounts(Customer c) throws XmlException {
		// Loads each account whose customerID equals that of c as (accountID, balance) pairs and
		// returns an empty list, not null, when there are none; only ID and balance are filled in.
		XmlManager mgr = null;
		XmlContainer cont = null;
		XmlResults res = null;
		try {
			mgr = XMLDB.createXmlManager();
			cont = mgr.openContainer("account.dbxml");
			String query = "for $i in collection('account.dbxml')/accounts/account\n";
			query += "where $i/customerID = $id\n";
			query += "return (number($i/accountID),number($i/balance))";

			XmlQueryContext qc = mgr.createQueryContext();
			qc.setVariableValue("id", new XmlValue(c.getCustomerID()));
			res = makeQuery(query,qc,mgr);
			XmlValue val;
			List<Account> list = new LinkedList<Account>();
			Account a;
			while (( val = res.next()) != null) {
				a = new Account();
				a.setAccountID((int)val.asNumber());
				val = res.next();
				// The balance passes through a double, so BigDecimal.valueOf uses its shortest
				// decimal form, e.g. 150.5 becomes 150.5 rather than the exact binary value.
				a.setBalance(BigDecimal.valueOf(val.asNumber()));
				list.add(a);
			}
			return list;
		} finally {
			if (res !=null){
				res.delete();
			}
			XMLDB.cleanup(mgr, cont);
		}
	}

	/**
	 * Reads all accounts stored in the database
	 * @return the list of all accounts with their balances
	 * @throws XmlException
	 */
	private List<Account> getAccounts() throws XmlException {
		// Same pairing as getAccounts(Customer), but over all stored accounts; updateInterest uses
		// it.
		XmlManager mgr = null;
		XmlContainer cont = null;
		XmlResults res = null;
		try {
			mgr = XMLDB.createXmlManager();
			cont = mgr.openContainer("account.dbxml");
			String query = "for $i in collection('account.dbxml')/accounts/account\n";
			query += "return (number($i/accountID),number($i/balance))";

			XmlQueryContext qc = mgr.createQueryContext();
			res = makeQuery(query,qc,mgr);
			XmlValue val;
			List<Account> list = new LinkedList<Account>();
			Account a;
			while (( val = res.next()) != null) {
				a = new Account();
				a.setAccountID((int)val.asNumber());
				val = res.next();
				a.setBalance(BigDecimal.valueOf(val.asNumber()));
				list.add(a);
			}
			return list;
		} finally {
			if (res !=null){
				res.delete();
			}
			XMLDB.cleanup(mgr, cont);
		}
	}

	/**
	 * {@inheritDoc}
	 * Implementation using BerkeleyDB XML.
	 */
	@Override
	public void addTransaction(Transaction t) throws XmlException {
		// Assigns a transaction ID, serializes and stores the transaction, then applies its amount
		// to the balances involved.
		XmlManager mgr = null;
		XmlContainer cont = null;
		try {
			mgr = XMLDB.createXmlManager();
			cont = mgr.openContainer("transaction.dbxml");
			t.setTransID(getNewTransactionID());
			String transaction = XmlStringFactory.transactionXML(t);
			XmlDocumentConfig conf = new XmlDocumentConfig();
			conf.setWellFormedOnly(true);
			XmlDocument doc = mgr.createDocument();
			doc.setContent(transaction);
			doc.setName(String.valueOf(t.getTransID()));
			// A from-account ID of -1 marks a transaction without a source, as updateInterest
			// builds it, and then only the destination is credited. Otherwise both accounts must
			// exist, and this is checked before anything is written.
			if (t.getFromAccount().getAccountID() != -1){
				if (!isAccount(t.getFromAccount()) || !this.isAccount(t.getToAccount())){
					throw new IllegalArgumentException("One or both accounts do not exist. ("
							+ t.getFromAccount().getAccountID()
							+ ", and/or "
							+ t.getToAccount().getAccountID() + ")");
				}
				try {
					putDoc(cont, mgr, doc, conf, request.INSERT);
				} catch (XmlException e) {
					// UNIQUE_ERROR means a document with this ID name already exists. The
					// recursive call draws a fresh ID and does the whole job, and the return keeps
					// the balances from being changed a second time.
					if (e.getErrorCode() == XmlException.UNIQUE_ERROR) {
						this.addTransaction(t);
						return;
					}
					throw e;
				}
				// Balances change only after the transaction document is stored. Example: an
				// amount of 50 takes a destination balance of 100 to 150 and a source balance of
				// 200 to 150.
				modifyAccount(t.getToAccount(),t.getAmount());
				modifyAccount(t.getFromAccount(),t.getAmount().negate());
			} else {
				try {
					putDoc(cont, mgr, doc, conf, request.INSERT);
				} catch (XmlException e) {
					if (e.getErrorCode() == XmlException.UNIQUE_ERROR){
						this.addTransaction(t);
						return;
					}
					throw e;
				}
				modifyAccount(t.getToAccount(),t.getAmount());
			}
		} finally {
			XMLDB.cleanup(mgr, cont);
		}
	}

	/**
	 * Altering the balance of an account
	 * @param a the account affected by the edit
	 * @param amount the amount added to the balance
	 * @throws XmlException
	 */
	private void modifyAccount(Account a, BigDecimal amount) throws XmlException {
		// Adds amount, which is negative for a debit, to the stored balance and rewrites the
		// account document. The base is the balance read from the database, not the one held in a,
		// and the balance field of a is overwritten with the sum.
		XmlManager mgr = null;
		XmlContainer cont = null;
		XmlResults res = null;
		try {
			mgr = XMLDB.createXmlManager();
			cont = mgr.openContainer("account.dbxml");
			String query = "for $i in collection('account.dbxml')/accounts/account\n";
			query += "where $i/accountID = $id\n";
			query += "return (number($i/balance),number($i/customerID))";

			XmlQueryContext qc = mgr.createQueryContext();
			qc.setVariableValue("id", new XmlValue(a.getAccountID()));
			res = makeQuery(query,qc,mgr);
			// An unknown account ID raises IllegalArgumentException before anything is written.
			if (res.size() == 0){
				throw new IllegalArgumentException("Account "
						+ a.getAccountID()
						+ " does not exist.");
			}
			XmlValue val = res.next();
			a.setBalance(new BigDecimal(val.asString()).add(amount));
			val = res.next();
			// The owner ID is read back from the stored document, so the rebuilt XML keeps the
			// same customerID; only the ID is set on this Customer.
			Customer c = new Customer();
			c.setCustomerID((int)val.asNumber());
			String account = XmlStringFactory.accountXML(a,c);
			XmlDocumentConfig conf = new XmlDocumentConfig();
			conf.setWellFormedOnly(true);
			XmlDocument doc = mgr.createDocument();
			doc.setContent(account);
			doc.setName(String.valueOf(a.getAccountID()));
			// In UPDATE mode the put clashes with the existing name, and putDoc then replaces the
			// stored content.
			putDoc(cont, mgr, doc, conf, request.UPDATE);
		} finally {
			if (res != null){
				res.delete();
			}
			XMLDB.cleanup(mgr, cont);
		}
	}

	/**
	 * {@inheritDoc}
	 * Implementation using BerkeleyDB XML.
	 */
	@Override
	public List<Transaction> getTransactions(Account a) throws XmlException, ParseException {
		// Returns each transaction in which a is source or destination, newest date first, or null
		// when there is none.
		XmlManager mgr = null;
		XmlContainer cont = null;
		XmlResults res = null;
		try {
			mgr = XMLDB.createXmlManager();
			cont = mgr.openContainer("transaction.dbxml");
			String query = "for $i in collection('transaction.dbxml')/transactions/transaction\n";
			query += "where $i/fromAccountID = $id or $i/toAccountID = $id\n";
			query += "order by $i/date descending\n";
			// Seven values per transaction, read in this order below.
			query += "return ("
					+ "number($i/transID),"
					+ "string($i/date),"
					+ "number($i/fromAccountID),"
					+ "number($i/toAccountID),"
					+ "number($i/amount),"
					+ "string($i/type),"
					+ "string($i/reason))";

			XmlQueryContext qc = mgr.createQueryContext();
			qc.setVariableValue("id", new XmlValue(a.getAccountID()));
			res = makeQuery(query,qc,mgr);

			if (res.size() ==0){
				return null;
			}
			XmlValue val;
			List<Transaction> ts = new LinkedList<Transaction>();
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
			while(( val = res.next()) != null) {
				Transaction t = new Transaction();
				t.setTransID((int)val.asNumber());
				val = res.next();
				// Unlike customer dates, a date that fails to parse here propagates as
				// ParseException to the caller.
				t.setDate(df.parse(val.asString()));
				val = res.next();
				// Only the account IDs are filled in for both ends of the transaction.
				Account from = new Account();
				from.setAccountID((int)val.asNumber());
				t.setFromAccount(from);
				val = res.next();
				Account to = new Account();
				to.setAccountID((int)val.asNumber());
				t.setToAccount(to);
				val = res.next();
				t.setAmount(new BigDecimal(val.asString()));
				val = res.next();
				// Any type text other than the string form of CREDIT becomes DEBITS.
				if (val.asString().compareTo(TransactionType.CREDIT.toString()) == 0){
					t.setType(TransactionType.CREDIT);
				} else {
					t.setType(TransactionType.DEBITS);
				}
				val = res.next();
				t.setPaymentReason(val.asString());
				ts.add(t);
			}
			return ts;
		} finally {
			if (res != null){
				res.delete();
			}

			XMLDB.cleanup(mgr, cont);
		}
	}

	/**
	 * {@inheritDoc}
	 * Implementation using BerkeleyDB XML.
	 */
	@Override
	public void updateInterest()
			throws XmlException {
		// Credits interest to each account with a positive balance, one transaction per account,
		// through addTransaction.
		XmlManager mgr = null;
		XmlContainer cont = null;
		try {
			List<Account> accounts = this.getAccounts();
			mgr = XMLDB.createXmlManager();
			cont = mgr.openContainer("transaction.dbxml");
			Account from = new Account();
			// A source ID of -1 makes addTransaction skip the existence check and the debit.
			from.setAccountID(-1);
			for (Account a : accounts){
				// Zero and negative balances earn nothing and get no transaction.
				if (a.getBalance().compareTo(BigDecimal.ZERO) > 0){
					Transaction t = new Transaction();
					t.setDate(new Date());
					// The amount is the balance times the rate from BankSettings, e.g. a balance
					// of 1000 at a rate of 0.02 gives 20.
					t.setAmount(a.getBalance().multiply(BigDecimal.valueOf
							(BankSettings.getInterest())));
					// Through addTransaction, a reaches modifyAccount, which overwrites its
					// balance with the new total.
					t.setToAccount(a);
					t.setFromAccount(from);
					t.setType(TransactionType.CREDIT);
					t.setPaymentReason(BankSettings.getInterestReason());
					this.addTransaction(t);
				}
			}
		} finally {
			XMLDB.cleanup(mgr, cont);
		}
	}

	/**
	 * Adds a new document to the DB or updates an existing one
	 * @param doc the document to be submitted
	 * @param conf the document configuration
	 * @param r the type of request. Possible classes are UPDATE and INSERT
	 * @throws XmlException 
	 */
	private void putDoc(XmlContainer cont, XmlManager mgr, XmlDocument doc, XmlDocumentConfig conf, request r) throws XmlException{
		// Each call commits its own transaction; in UPDATE mode a second transaction covers
		// reading and replacing the existing document.
		XmlTransaction txn = mgr.createTransaction();
		XmlTransaction txn2 = null;
		XmlUpdateContext uc = mgr.createUpdateContext();
		try {
			if (r == request.INSERT){
				// On INSERT, an existing document of the same name makes putDocument throw
				// UNIQUE_ERROR, which goes to the caller.
				cont.putDocument(txn,doc,uc,conf);
			} else {
				try {
					// UPDATE first tries a plain put, so a record that is not stored yet is simply
					// created.
					cont.putDocument(txn,doc,uc,conf);
				} catch (XmlException e) {
					if (e.getErrorCode() == XmlException.UNIQUE_ERROR){
						txn2 = mgr.createTransaction();
						// Fetches the stored document by the shared name and gives it the new
						// content, so it is updated in place instead of added again.
						XmlDocument newDoc = cont.getDocument(txn2, doc.getName());
						newDoc.setContent(doc.getContentAsString());
						cont.updateDocument(txn2, newDoc, uc);
					} else {
						throw e;
					}
				}
			}
		} finally {
			// The commits run in finally, so they also run while an exception is leaving; txn2 is
			// committed before txn.
			if (txn2 != null){
				txn2.commit();
			}
			txn.commit();
		}
	}

	/**
	 * Performs a given XQuery on the XML DB
	 * @param query the query to be executed
	 * @param qc the query context associated with the query
	 * @param mgr the XML DB manager
	 * @return the results of the query
	 * @throws XmlException <br>1. If the supplied parameters are invalid <br>
	 * 2. If the query is malformed<br>3. if no transaction can be obtained from the DB
	 */
	private XmlResults makeQuery(String query, XmlQueryContext qc, XmlManager mgr) 
			throws XmlException {
		// Runs the query in a short transaction and commits it before returning; the caller owns
		// the results and must delete them.
		XmlTransaction txn = mgr.createTransaction();
		XmlDocumentConfig config = new XmlDocumentConfig();
		// RMW takes write locks on what is read, as for records about to be changed.
		config.setLockMode(LockMode.RMW);
		XmlResults result = mgr.query(txn,query,qc,config);
		txn.commit();
		return result;
	}

	/**
	 * Hashes the given String with SHA-256
	 * @param s the String to be hashed
	 * @return the hex encoded hash, or the unchanged String if SHA-256 is unavailable
	 */
	private String hash(String s){
		// Returns 64 lowercase hex characters, two per digest byte; the input is turned into bytes
		// with the platform default charset.
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(s.getBytes());
			byte[] byteData = md.digest();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i< byteData.length; i++) {
				// Masking gives 0 to 255, adding 0x100 forces three hex digits, and substring(1)
				// drops the leading 1, e.g. byte 0x0A gives 266, then "10a", then "0a", so each
				// byte keeps its leading zero.
				sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Each operation opens and closes its own manager, so no per-customer session state is held
	 * here that would need releasing.
	 */
	@Override
	public void signOff(int customerID) {
		// Nothing to do for the XML database
		
	}
}
