/*
 * Plain serializable record of one money movement: its ID, time, source and target Account
 * objects, amount, type and payment reason. XmlStringFactory.transactionXML writes it with only
 * the two accounts' IDs, so both account fields must be set before that call.
 */
package container;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * A transfer of money from one account to another
 * 
 * @see Account
 */
public class Transaction implements Serializable {

	/**
	 * Fixed so that serialized transactions stay readable after fields are added or reordered.
	 */
	private static final long serialVersionUID = -4286342950331637785L;

	private int transID;
	private Date date;
	private Account fromAccount;
	private Account toAccount;
	private BigDecimal amount;
	private TransactionType type;
	private String paymentReason;

	public int getTransID() {
		return transID;
	}

	public void setTransID(int transID) {
		this.transID = transID;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Account getFromAccount() {
		return fromAccount;
	}

	public void setFromAccount(Account fromAccount) {
		this.fromAccount = fromAccount;
	}

	public Account getToAccount() {
		return toAccount;
	}

	public void setToAccount(Account toAccount) {
		this.toAccount = toAccount;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	/**
	 * Kept as a BigDecimal so amounts such as 12.50 keep their exact cents; transactionXML writes
	 * it with toPlainString.
	 */
	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public TransactionType getType() {
		return type;
	}

	public void setType(TransactionType type) {
		this.type = type;
	}

	public String getPaymentReason() {
		return paymentReason;
	}

	public void setPaymentReason(String paymentReason) {
		this.paymentReason = paymentReason;
	}
}
