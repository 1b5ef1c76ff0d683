/*
 * Keeps one customer's ID, login password, contact and address data, birth date, gender and
 * accounts as plain get/set properties. The class implements Serializable with a fixed version
 * number. XmlStringFactory.customerXML reads these getters to build the customer's XML document.
 * addAccount is the only member with logic of its own.
 */
package container;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Representation of a customer of this bank. A customer can have multiple accounts
 * 
 * @see Account
 */
public class Customer implements Serializable {

	/**
	 * Fixed so that serialized customers keep reading back after the class changes; a generated
	 * value would differ.
	 */
	private static final long serialVersionUID = 5861347216309837454L;

	private int customerID;
	private String password;
	private String eMail;
	private String firstName;
	private String familyName;
	private int plz;
	private String city;
	private String street;
	private int telephoneNumber;
	private Date dob;
	private Gender gender;

	/**
	 * The accounts of this customer, null until they are loaded or set
	 */
	private List<Account> accounts;

	public int getCustomerID() {
		return customerID;
	}

	public void setCustomerID(int customerID) {
		this.customerID = customerID;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String geteMail() {
		return eMail;
	}

	public void seteMail(String eMail) {
		this.eMail = eMail;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getFamilyName() {
		return familyName;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	public int getPlz() {
		return plz;
	}

	public void setPlz(int plz) {
		this.plz = plz;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public int getTelephoneNumber() {
		return telephoneNumber;
	}

	public void setTelephoneNumber(int telephoneNumber) {
		this.telephoneNumber = telephoneNumber;
	}

	public Date getDob() {
		return dob;
	}

	/**
	 * Stores the Date object it is given, so later changes to that object show through getDob as
	 * well.
	 */
	public void setDob(Date dob) {
		this.dob = dob;
	}

	public Gender getGender() {
		return gender;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	/**
	 * Returns the field itself, not a copy, so changes to the list change this customer's
	 * accounts; it is null until setAccounts or addAccount runs.
	 */
	public List<Account> getAccounts() {
		return accounts;
	}

	/**
	 * Keeps the caller's list as it is, with no copy; addAccount then appends to that same list.
	 */
	public void setAccounts(List<Account> accounts) {
		this.accounts = accounts;
	}

	/**
	 * Adds an account to this customer's list
	 * 
	 * @param account
	 *            - The account that is added
	 */
	public void addAccount(Account account) {
		// Creating the list on first use lets addAccount work on a customer whose accounts were
		// never set. An unmodifiable list passed to setAccounts would make add throw
		// UnsupportedOperationException.
		if (accounts == null) {
			accounts = new LinkedList<Account>();
		}
		accounts.add(account);
	}
}
