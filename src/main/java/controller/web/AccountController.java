/*
 * Session bean that serves the logged-in customer's accounts, with the customer injected from
 * customerController. getAccounts reloads the list from the database on each call, newAccount
 * creates a zero-balance account, and redirect stores the chosen account in from before going to
 * the transfer page.
 */
package controller.web;

import container.Account;
import container.Customer;

import database.Database;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ManagedProperty;
import javax.faces.bean.SessionScoped;

@ManagedBean
@SessionScoped
public class AccountController implements Serializable {
	private static final long serialVersionUID = 1977312451792411755L;
	
	public Account from;

	@ManagedProperty("#{customerController.customer}")
	private Customer customer;

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	/**
	 * Refreshes the customer's accounts from the database on each call; if loading fails, the list
	 * the customer already holds is returned.
	 */
	public List<Account> getAccounts() {
	
		try {
			customer.setAccounts(Database.getInstance().getAccounts(customer));
		} catch (Throwable e) {
			e.printStackTrace();
		}
	
		return customer.getAccounts();
	}

	public String newAccount(){
		Account acc = new Account();
		acc.setBalance(BigDecimal.ZERO);
		try {
			customer.addAccount(acc);
			Database.getInstance().addAccount(acc, customer);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return "/kontenuebersicht.xhtml?faces-redirect=true";
	}

	public Account getFrom() {
		return from;
	}

	public void setFrom(Account from) {
		this.from = from;
	}
	
	public String redirect(Account acc) {
		from = acc;
		return "ueberweisung.xhtml?faces-redirect=true";
	}
}
