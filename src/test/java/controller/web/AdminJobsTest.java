/*
 * Tests the admin side of the web beans: login with the password from the mocked context's
 * adminPassword parameter, the event log and its date filter, interest settings, a credit from the
 * bank, the customer list and interest payment. Each test builds sessions through the Sessions
 * helpers against the shared Database instance. Data from earlier tests therefore stays, and the
 * tests look up their own customer instead of counting totals. BankSettings is static and shared
 * with InterestThread, so tests put back a value they rely on in finally.
 */
package controller.web;

import static controller.web.Sessions.*;
import static org.junit.Assert.*;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import container.Customer;
import container.InterestRate;

import database.Database;
import database.helpers.DatabaseLogEntry;

import globals.BankSettings;
import globals.InterestThread;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.faces.application.NavigationHandler;
import javax.faces.context.FacesContext;

import org.junit.Test;

public class AdminJobsTest {

	@Test
	public void adminLogsInToTheLogAndOut() {
		FacesContext faces = faces();
		// The deep-stubbed context returns "geheim" as the admin password for this test.
		when(faces.getExternalContext().getInitParameter("adminPassword")).thenReturn("geheim");
		NavigationHandler navigation = faces.getApplication().getNavigationHandler();
		// A wrong admin password gives a controller that is not an admin.
		assertFalse(login("admin", "admin").isAdmin());
		CustomerController cc = new CustomerController();
		cc.setCustomerID("admin");
		cc.setCustomerPassword("geheim");
		assertEquals("admin_log.xhtml?faces-redirect=true", cc.login());
		cc.checkLoggedInAdmin();
		// While the admin is logged in, the check must not redirect to the login page.
		verify(navigation, never()).handleNavigation(faces, null, "/login.xhtml?faces-redirect=true");
		cc.logoutAdmin();
		verify(faces.getExternalContext()).invalidateSession();
		// After logout has invalidated the session, the same check must redirect to the login
		// page.
		cc.checkLoggedInAdmin();
		verify(navigation).handleNavigation(faces, null, "/login.xhtml?faces-redirect=true");
	}

	@Test
	public void eventLogIsNewestFirstAndFilteredByDate() throws Throwable {
		// newCustomer logs in last, so that login is the newest event and must come first in the
		// log.
		CustomerController cc = newCustomer();
		AdminController admin = new AdminController();
		admin.fillEventLog();
		List<DatabaseLogEntry> events = admin.getEvents();
		assertEquals("Customer " + cc.getCustomerID() + " logged in.", events.get(0).getMessage());
		assertFalse(events.get(0).getEventTime().before(events.get(events.size() - 1).getEventTime()));

		// A window of one minute on each side of now holds this customer's registration.
		admin.setLogFrom(new Date(System.currentTimeMillis() - 60000));
		admin.setLogUntil(new Date(System.currentTimeMillis() + 60000));
		admin.filterLog();
		assertTrue(admin.getEvents().stream().anyMatch(e -> e.getMessage().equals("Customer " + cc.getCustomerID() + " registered.")));
		// A lower bound one minute in the future leaves nothing.
		admin.setLogFrom(new Date(System.currentTimeMillis() + 60000));
		admin.filterLog();
		assertTrue(admin.getEvents().isEmpty());
		admin.setLogFrom(null);
		// With no lower bound and an upper bound at time zero, the log is still empty.
		admin.setLogUntil(new Date(0));
		admin.filterLog();
		assertTrue(admin.getEvents().isEmpty());
	}

	@Test
	public void interestSettingsTakePercent() {
		AdminController admin = new AdminController();
		admin.setInterestRate(InterestRate.HOURLY);
		// The admin enters 2.5 as a percent; BankSettings stores the fraction 0.025.
		admin.setInterestAmount(2.5);
		admin.commitSettings();
		try {
			assertEquals(InterestRate.HOURLY, BankSettings.getInterestRate());
			assertEquals(0.025, BankSettings.getInterest(), 1e-12);
		} finally {
			// Puts back MONTHLY, the starting value in BankSettings, so the running InterestThread
			// keeps its long period.
			BankSettings.setInterestRate(InterestRate.MONTHLY);
		}
	}

	@Test
	public void bankCreditsAnAccount() throws Throwable {
		CustomerController cc = newCustomer();
		AdminController admin = new AdminController();
		admin.setRecieverAccountID(firstAccount(cc).toString());
		admin.setAmount(new BigDecimal(50));
		admin.setPaymentReason("Bonus");
		admin.addTransaction();
		// The demo account starts at 3000, so a credit of 50 gives 3050, read through a new login.
		assertEquals(0, storedBalance(cc).compareTo(new BigDecimal(3050)));
	}

	@Test
	public void customerListHoldsEveryCustomerWithoutPassword() throws Throwable {
		CustomerController cc = newCustomer();
		AdminController admin = new AdminController();
		admin.getUserList();
		Customer listed = admin.getCustomers().stream().filter(c -> c.getCustomerID() == cc.getCustomer().getCustomerID())
				.findFirst().get();
		// The listed copy carries no password but does carry the customer's one account.
		assertNull(listed.getPassword());
		assertEquals(1, listed.getAccounts().size());
	}

	@Test
	public void interestIsPaidOnPositiveBalancesOnly() throws Throwable {
		// The InterestThread must already be running in this JVM before any interest is paid here.
		assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof InterestThread));
		CustomerController rich = newCustomer();
		CustomerController empty = newCustomer();
		AccountController ac = accounts(empty);
		// The second customer sends all 3000 to the first, leaving 6000 and 0.
		transfer(ac, ac.getAccounts().get(0), firstAccount(rich).toString(), "3000", "alles");
		AccountController session = accounts(rich);
		ExchangeController statement = new ExchangeController();
		statement.setAccountController(session);
		statement.setAccount(firstAccount(rich).getAccountID());
		double interest = BankSettings.getInterest();
		// At 1% the 6000 earn 60, giving 6060; the zero balance earns nothing. The old rate is put
		// back in finally.
		BankSettings.setInterest(0.01);
		try {
			Database.getInstance().updateInterest();
		} finally {
			BankSettings.setInterest(interest);
		}
		// the logged-in session sees the exact new balance, and the interest on top of its statement
		assertEquals(0, session.getAccounts().get(0).getBalance().compareTo(new BigDecimal(6060)));
		statement.refresh();
		// After refresh the interest booking is the first entry of the statement.
		assertEquals(BankSettings.getInterestReason(), statement.getTransactions().get(0).getPaymentReason());
		// Compared as a double with a small tolerance, so a difference in scale cannot fail the
		// check.
		assertEquals(6060, storedBalance(rich).doubleValue(), 1e-6);
		assertEquals(0, storedBalance(empty).signum());
	}
}
