/*
 * Turns a customer, an account or a transaction into a small XML string: a plural root, one
 * singular element, and child elements in a fixed order. Every value passes through element, which
 * writes null as an empty element and escapes &, < and >. Dates go through date first. Nothing is
 * kept between calls, and each date call builds its own SimpleDateFormat, because one instance of
 * that class must not be shared across threads.
 */
package database.helpers;

import container.Account;
import container.Customer;
import container.Transaction;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Builds the XML documents that XMLDBController stores: one customer, account or transaction
 * each, with every element present (empty when the value is unset).
 */
public class XmlStringFactory {
	/**
	 * The date form that XMLDBController parses
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssz";

	/**
	 * Private so that no instance is made; all members are static.
	 */
	private XmlStringFactory() {
		// Empty
	}

	public static String customerXML(Customer c) {
		StringBuilder sb = new StringBuilder("<customers><customer>");
		element(sb, "customerID", c.getCustomerID());
		element(sb, "password", c.getPassword());
		element(sb, "eMail", c.geteMail());
		element(sb, "firstName", c.getFirstName());
		element(sb, "familyName", c.getFamilyName());
		element(sb, "plz", c.getPlz());
		element(sb, "city", c.getCity());
		element(sb, "street", c.getStreet());
		element(sb, "tel", c.getTelephoneNumber());
		// A null birth date becomes null in date and then an empty dob element in element.
		element(sb, "dob", date(c.getDob()));
		element(sb, "gender", c.getGender());
		return sb.append("</customer></customers>").toString();
	}

	/**
	 * The customerID element comes from c, not from the account, so the caller passes the
	 * account's owner.
	 */
	public static String accountXML(Account a, Customer c) {
		StringBuilder sb = new StringBuilder("<accounts><account>");
		element(sb, "accountID", a.getAccountID());
		element(sb, "customerID", c.getCustomerID());
		// toPlainString avoids exponent notation: new BigDecimal("1E+3") is written as 1000, and
		// 3050 stays 3050.
		element(sb, "balance", a.getBalance() == null ? null : a.getBalance().toPlainString());
		return sb.append("</account></accounts>").toString();
	}

	public static String transactionXML(Transaction t) {
		StringBuilder sb = new StringBuilder("<transactions><transaction>");
		element(sb, "transID", t.getTransID());
		element(sb, "date", date(t.getDate()));
		// Both account fields must be non-null, or getAccountID is called on null and throws
		// NullPointerException.
		element(sb, "fromAccountID", t.getFromAccount().getAccountID());
		element(sb, "toAccountID", t.getToAccount().getAccountID());
		element(sb, "amount", t.getAmount() == null ? null : t.getAmount().toPlainString());
		element(sb, "type", t.getType());
		element(sb, "reason", t.getPaymentReason());
		return sb.append("</transaction></transactions>").toString();
	}

	private static String date(Date d) {
		// The pattern ends in z, so the text carries the time zone's name after the seconds.
		return d == null ? null : new SimpleDateFormat(DATE_FORMAT).format(d);
	}

	private static void element(StringBuilder sb, String name, Object value) {
		// ints and enums are written through toString; an enum gives its constant's name.
		String text = value == null ? "" : value.toString();
		sb.append('<').append(name).append('>');
		// & is replaced first so that the &amp; made from the value is not escaped a second time:
		// "Köln <Mitte> & Umland" becomes "Köln &lt;Mitte&gt; &amp; Umland".
		sb.append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		sb.append("</").append(name).append('>');
	}
}
