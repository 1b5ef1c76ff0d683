package controller.web;

import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;

import container.Account;
import container.Customer;

import database.Database;

import java.math.BigDecimal;

import javax.faces.context.FacesContext;

/**
 * Joins the managed beans as JSF does for one browser session, with a mocked FacesContext.
 */
abstract class Sessions extends FacesContext {
	static FacesContext faces() {
		// Deep stubs return the same mock for the same chained call, so later verify calls see the
		// code's calls.
		FacesContext context = mock(FacesContext.class, RETURNS_DEEP_STUBS);
		// setCurrentInstance is protected in FacesContext, which is why this class extends it.
		setCurrentInstance(context);
		return context;
	}

	/** The demo customer of the login page's button, logged in */
	static CustomerController newCustomer() throws Throwable {
		// addDummyValues stores a new demo customer; the highest ID is taken to be that one.
		new CustomerController().addDummyValues();
		int id = 0;
		for (Customer c : Database.getInstance().getAllCutstomers()) {
			id = Math.max(id, c.getCustomerID());
		}
		return login(String.valueOf(id), "Test");
	}

	static CustomerController login(String id, String password) {
		CustomerController cc = new CustomerController();
		cc.setCustomerID(id);
		cc.setCustomerPassword(password);
		cc.login();
		return cc;
	}

	static AccountController accounts(CustomerController cc) {
		AccountController ac = new AccountController();
		ac.setCustomer(cc.getCustomer());
		return ac;
	}

	static Account firstAccount(CustomerController cc) {
		return accounts(cc).getAccounts().get(0);
	}

	/** The balance as stored, read through a new login */
	static BigDecimal storedBalance(CustomerController cc) {
		return firstAccount(login(cc.getCustomerID(), "Test")).getBalance();
	}

	/** Fills the transfer page from the overview's account and sends the money */
	static String transfer(AccountController ac, Account from, String to, String amount, String reason) {
		// redirect selects the account as the overview does; selectAccount(null) then takes it as
		// the sender.
		ac.redirect(from);
		TransactionController tc = new TransactionController();
		tc.setAccountController(ac);
		tc.selectAccount(null);
		tc.setRecieverAccountID(to);
		tc.setAmount(new BigDecimal(amount));
		tc.setPaymentReason(reason);
		return tc.transmit();
	}
}
