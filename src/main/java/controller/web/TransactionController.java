/*
 * A view-scoped JSF bean that collects a transfer form (sender, receiver account number, payment
 * reason and amount), checks it and hands a credit transaction to the database singleton.
 * selectAccount fills the sender once per bean. It uses an account preselected on the shared
 * account controller if there is one, else the first listed account, else a newly created one. The
 * two validators check the amount against the sender's listed balance and check that the receiver
 * exists. transmit repeats the same-account, ownership and balance checks, and it returns a
 * redirect outcome only when the transaction is stored.
 */
package controller.web;

import container.Account;
import container.Transaction;
import container.TransactionType;

import database.Database;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ManagedProperty;
import javax.faces.bean.ViewScoped;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ComponentSystemEvent;
import javax.faces.validator.ValidatorException;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

@ManagedBean
@ViewScoped
public class TransactionController implements Serializable {
	private static final long	serialVersionUID	= 178031810675877806L;

	/**
	 * Supplies the user's accounts and the preselected sender; JSF injects it through
	 * setAccountController.
	 */
	@ManagedProperty("#{accountController}")
	private AccountController	accountController;

	/**
	 * Sender account number as text; transmit and amountValidator parse it with Integer.parseInt,
	 * so it must hold a plain integer by then.
	 */
	private String				from;

	/**
	 * Bean Validation matches the whole string, so "12345" passes while "1234" or "12a45" fails.
	 */
	@NotNull(message = "Bitte geben Sie eine Kontonummer ein!")
	@Pattern(regexp = "(\\d){5,}", message = "Bitte geben Sie mindestens 5 Zahlen ein")
	private String				recieverAccountID;

	@NotNull(message = "Bitte geben sie ein Verwendungszweck an!")
	private String				paymentReason;

	/**
	 * Zero is accepted; only negative amounts are rejected here.
	 */
	@Min(value = 0)
	@NotNull(message = "Bitte geben sie ein Betrag an!")
	private BigDecimal			amount;

	public String transmit() {
		Transaction t = new Transaction();
		Account from = new Account();
		// Both parses run before the try, so a NumberFormatException here propagates instead of
		// reaching the catch below.
		from.setAccountID(Integer.parseInt(this.from));

		Account to = new Account();
		to.setAccountID(Integer.parseInt(this.recieverAccountID));

		try {
			// A transfer to the sender itself returns null, which keeps JSF on the current view.
			if (to.getAccountID() == from.getAccountID()) {
				return null;
			}

			t.setFromAccount(from);
			// A fresh Account with the receiver id; the local to only serves the comparison above.
			t.setToAccount(new Account(Integer.parseInt(this.recieverAccountID)));
			t.setAmount(this.amount);
			t.setType(TransactionType.CREDIT);
			t.setPaymentReason(this.paymentReason);

			boolean ownAccount = false;
			// Copies the balance of the matching account the user owns; a sender not among them
			// stores nothing.
			for (Account a : accountController.getAccounts()) {
				if (a.getAccountID() == from.getAccountID()) {
					from.setBalance(a.getBalance());
					ownAccount = true;
					break;
				}
			}

			if (!ownAccount) {
				return null;
			}

			// Only the local copy changes, e.g. 100.00 - 30.00 = 70.00 passes, while 100.00 -
			// 120.00 = -20.00 returns null; stored balances are adjusted by the database proxy.
			from.setBalance(from.getBalance().add(amount.negate()));

			if (from.getBalance().compareTo(BigDecimal.ZERO) >= 0) {
				Database.getInstance().addTransaction(t);

				return "weitere-ueberweisung.xhtml?faces-redirect=true";
			} else {
				return null;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	public void selectAccount(ComponentSystemEvent cse) {
		// Returning once from is set keeps a user's choice across postbacks.
		if (this.from != null) {
			return;
		}

		if (accountController.from == null) {
			if (accountController.getAccounts().size() == 0) {
				this.from = accountController.newAccount();
			} else {
				this.from = accountController.getAccounts().get(0).toString();
			}
		} else {
			this.from = accountController.from.toString();
		}

		// Clearing the preselection lets later views fall back to the default choice.
		accountController.from = null;
	}

	/**
	 * One string per account, in the controller's order.
	 */
	private List<String> getAccounts() {
		List<String> result = new ArrayList<>(accountController.getAccounts().size());

		for (Account acc : accountController.getAccounts()) {
			result.add(acc.toString());
		}

		return result;
	}

	public void amountValidator(FacesContext context, UIComponent component, Object value) throws ValidatorException {
		// Rejects amounts the selected account cannot cover
		int accID = Integer.parseInt(this.getFrom());

		// Only the sender's entry is checked; if none matches, no exception is thrown. Balance
		// 50.00 with amount 50.00 passes, 50.01 is rejected, and the message shows the balance
		// rounded to two places.
		for (Account account : accountController.getAccounts()) {
			if (accID != account.getAccountID()) {
				continue;
			}
			BigDecimal amount = (BigDecimal) value;

			if (account.getBalance().floatValue() - amount.floatValue() < 0) {
				throw new ValidatorException(new FacesMessage("Sie haben nicht genug Geld auf dem Konto. Ihr Kontostand ist "
						+ account.getBalance().setScale(2, BigDecimal.ROUND_HALF_UP) + "€"));
			}
		}
	}

	public void accountValidator(FacesContext context, UIComponent component, Object value) throws ValidatorException {
		String reciever = (String) value;
		// Null is left to the @NotNull check.
		if (reciever == null) {
			return;
		}

		if (reciever.equals(this.getFrom())) {
			throw new ValidatorException(new FacesMessage("Kontonummer ist ungültig"));
		}

		// Only strings of five or more digits are looked up; others are left to the @Pattern
		// check.
		if (reciever.matches("(\\d){5,}")) {
			try {
				// The inner catch also catches the ValidatorException thrown just below, so any
				// lookup failure ends up as the same "does not exist" message.
				try {
					if (!Database.getInstance().isAccount(new Account(Integer.parseInt(reciever)))) {
						throw new ValidatorException(new FacesMessage("Kontonummer existiert nicht"));
					}
				} catch (Throwable e) {
					throw new ValidatorException(new FacesMessage("Kontonummer existiert nicht"));
				}
			} catch (NumberFormatException e) {
				throw new ValidatorException(new FacesMessage("Kontonummer existiert nicht"));
			}
		}
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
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

	public AccountController getAccountController() {
		return accountController;
	}

	public void setAccountController(AccountController accountController) {
		this.accountController = accountController;
	}
}
