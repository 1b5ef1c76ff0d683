/*
 * Tests the customer side of the web beans as one browser session would use them. It covers demo
 * login, refused logins and ID validation, navigation guards, opening an account, transfers and
 * the statement's filters, refused transfers, PDF and Excel export, stored detail changes, logout
 * and sign-off. Each test makes fresh demo customers through Sessions.newCustomer, each with one
 * account of 3000. Stored state is checked through a new login instead of the objects in hand, so
 * the checks see what the database kept.
 */
package controller.web;

import static controller.web.Sessions.*;
import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import container.Account;
import container.Customer;
import container.Transaction;

import database.Database;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.faces.context.FacesContext;
import javax.faces.validator.ValidatorException;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Validation;
import javax.validation.Validator;

import org.junit.Test;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import jxl.Workbook;

public class CustomerJobsTest {

	@Test
	public void demoCustomerLogsInToOneAccountOf3000() throws Throwable {
		CustomerController cc = newCustomer();
		List<Account> accounts = accounts(cc).getAccounts();
		assertEquals(1, accounts.size());
		// compareTo ignores scale, so 3000 and 3000.00 count as equal where equals would not.
		assertEquals(0, accounts.get(0).getBalance().compareTo(new BigDecimal(3000)));
	}

	@Test
	public void refusedLoginsShowTheirMessages() throws Throwable {
		FacesContext faces = faces();
		CustomerController cc = newCustomer();
		// The stored password is "Test", so "test" is refused, and the message goes to the login
		// form's client ID.
		assertNull(login(cc.getCustomerID(), "test").getCustomer());
		verify(faces).addMessage(eq("mainForm:loginForm"), argThat(m -> m.getSummary().equals("Login ist fehlgeschlagen!")));

		Validator validator = Validation.buildDefaultValidatorFactory().getValidator();
		// Five digits break the customerID constraint and give its message; "admin" passes the
		// same constraint.
		assertEquals("Bitte geben Sie 6 Zahlen ein!", validator.validateValue(CustomerController.class, "customerID", "12345")
				.iterator().next().getMessage());
		assertTrue(validator.validateValue(CustomerController.class, "customerID", "admin").isEmpty());
	}

	@Test
	public void loginPageSendsOnlyLoggedInCustomersToOverview() throws Throwable {
		FacesContext faces = faces();
		// A logged-in customer is sent to the overview, and a controller with no customer is sent
		// to the login page.
		newCustomer().navigate(null);
		verify(faces.getApplication().getNavigationHandler()).handleNavigation(faces, null, "/kontenuebersicht.xhtml?faces-redirect=true");
		new CustomerController().checkLoggedIn(null);
		verify(faces.getApplication().getNavigationHandler()).handleNavigation(faces, null, "/login.xhtml?faces-redirect=true");
	}

	@Test
	public void newAccountIsListedAndStored() throws Throwable {
		AccountController ac = accounts(newCustomer());
		assertEquals("/kontenuebersicht.xhtml?faces-redirect=true", ac.newAccount());
		List<Account> accounts = ac.getAccounts();
		// The demo account plus the new one make two, and the new one must be found in the
		// database.
		assertEquals(2, accounts.size());
		assertTrue(Database.getInstance().isAccount(accounts.get(1)));
	}

	@Test
	public void transferMovesMoneyAndShowsInStatement() throws Throwable {
		CustomerController sender = newCustomer();
		CustomerController receiver = newCustomer();
		AccountController ac = accounts(sender);
		Account from = ac.getAccounts().get(0);
		String to = firstAccount(receiver).toString();

		// Sending 100 leaves 2900 on the session's own Account object and in storage, and gives
		// the receiver 3100.
		assertEquals("weitere-ueberweisung.xhtml?faces-redirect=true", transfer(ac, from, to, "100", "Miete Mai"));
		assertEquals(0, from.getBalance().compareTo(new BigDecimal(2900)));
		assertEquals(0, storedBalance(sender).compareTo(new BigDecimal(2900)));
		assertEquals(0, storedBalance(receiver).compareTo(new BigDecimal(3100)));

		// the statement of a new session reads the stored transaction
		ExchangeController ec = new ExchangeController();
		// A fresh login gives a session whose statement can only come from the stored transaction.
		ec.setAccountController(accounts(login(sender.getCustomerID(), "Test")));
		ec.setAccount(from.getAccountID());
		assertEquals(1, ec.getTransactions().size());
		Transaction t = ec.getTransactions().get(0);
		assertEquals(to, t.getToAccount().toString());
		assertEquals("Miete Mai", t.getPaymentReason());

		// "miete" finds "Miete Mai", so the reason filter ignores case and matches part of the
		// text; "strom" finds nothing.
		ec.setPaymentReason("miete");
		ec.refresh();
		assertEquals(1, ec.getTransactions().size());
		ec.setPaymentReason("strom");
		ec.refresh();
		assertTrue(ec.getTransactions().isEmpty());
		ec.setPaymentReason(null);
		// A window of one minute around the booking time finds it; starting one second after that
		// time finds nothing.
		ec.setFrom(new Date(t.getDate().getTime() - 60000));
		ec.setUntil(new Date(t.getDate().getTime() + 60000));
		ec.refresh();
		assertEquals(1, ec.getTransactions().size());
		ec.setFrom(new Date(t.getDate().getTime() + 1000));
		ec.refresh();
		assertTrue(ec.getTransactions().isEmpty());

		// a later session's transfer leaves the earlier one in that session's statement
		AccountController later = accounts(login(sender.getCustomerID(), "Test"));
		transfer(later, later.getAccounts().get(0), to, "50", "Strom");
		ExchangeController statement = new ExchangeController();
		statement.setAccountController(later);
		statement.setAccount(from.getAccountID());
		// The statement of the later session shows both its own transfer of 50 and the earlier one
		// of 100.
		assertEquals(2, statement.getTransactions().size());
	}

	@Test
	public void transferIsRefusedForTooLittleMoneyUnknownReceiverOrItself() throws Throwable {
		CustomerController cc = newCustomer();
		AccountController ac = accounts(cc);
		Account from = ac.getAccounts().get(0);
		String other = firstAccount(newCustomer()).toString();

		TransactionController tc = new TransactionController();
		tc.setAccountController(ac);
		// With no account passed in, the sender becomes the session's only account.
		tc.selectAccount(null);
		assertEquals(from.toString(), tc.getFrom());
		// One cent over the balance of 3000 is refused; exactly 3000 passes.
		assertThrows(ValidatorException.class, () -> tc.amountValidator(null, null, new BigDecimal("3000.01")));
		tc.amountValidator(null, null, new BigDecimal(3000));
		// An unknown number and the sender's own account are refused with different messages;
		// another customer's account passes.
		assertEquals("Kontonummer existiert nicht", assertThrows(ValidatorException.class,
				() -> tc.accountValidator(null, null, "999999999")).getFacesMessage().getSummary());
		assertEquals("Kontonummer ist ungültig", assertThrows(ValidatorException.class,
				() -> tc.accountValidator(null, null, from.toString())).getFacesMessage().getSummary());
		tc.accountValidator(null, null, other);

		// transmit returns null when it refuses, and the stored balance stays at 3000.
		assertNull(transfer(ac, from, other, "3000.01", "zu viel"));
		assertNull(transfer(ac, from, from.toString(), "1", "an sich selbst"));
		assertEquals(0, storedBalance(cc).compareTo(new BigDecimal(3000)));
	}

	@Test
	public void statementExportsAsPdfAndExcel() throws Throwable {
		CustomerController cc = newCustomer();
		// The name is set only on the session's object and never stored, so the PDF must take it
		// from the session.
		cc.getCustomer().setFirstName("Erika");
		AccountController ac = accounts(cc);
		Account from = ac.getAccounts().get(0);
		// 12.5 must come out as 12.50 in both exports, and the & in the reason must survive
		// unchanged.
		transfer(ac, from, firstAccount(newCustomer()).toString(), "12.5", "Buch & Tee");
		ExchangeController ec = new ExchangeController();
		ec.setAccountController(ac);
		ec.setAccount(from.getAccountID());

		ByteArrayOutputStream pdf = exportInto(ec, true);
		String text = PdfTextExtractor.getTextFromPage(new PdfReader(pdf.toByteArray()), 1);
		assertTrue(text, text.contains("Erika") && text.contains("Buch & Tee") && text.contains("12.50"));

		ByteArrayOutputStream xls = exportInto(ec, false);
		jxl.Sheet sheet = Workbook.getWorkbook(new ByteArrayInputStream(xls.toByteArray())).getSheet(0);
		assertTrue(sheet.getCell(1, 1).getContents().contains("Buch & Tee"));
		// The sheet is read at column 1 and 2 of row 1, following jxl's column-then-row order.
		assertEquals("12.50", sheet.getCell(2, 1).getContents());
	}

	/**
	 * Only write(int) is overridden; OutputStream's default bulk writes call it once per byte, so
	 * every byte reaches the buffer.
	 */
	private static ByteArrayOutputStream exportInto(ExchangeController ec, boolean pdf) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		HttpServletResponse response = mock(HttpServletResponse.class);
		when(response.getOutputStream()).thenReturn(new ServletOutputStream() {
			public void write(int b) {
				bytes.write(b);
			}

			public boolean isReady() {
				return true;
			}

			public void setWriteListener(WriteListener listener) {
			}
		});
		// faces() installs a new mocked context, whose response returns the mock above for the
		// export to write into.
		when(faces().getExternalContext().getResponse()).thenReturn(response);
		if (pdf) {
			ec.exportPdf();
		} else {
			ec.exportExcel();
		}
		return bytes;
	}

	@Test
	public void changedDetailsAreStored() throws Throwable {
		CustomerController cc = newCustomer();
		Customer c = cc.getCustomer();
		c.setFirstName("Erika");
		// The characters &, < and > must be escaped when stored and come back exactly as typed.
		c.setCity("Köln <Mitte> & Umland");
		c.setPlz(50667);
		cc.update();
		Customer stored = login(cc.getCustomerID(), "Test").getCustomer();
		assertEquals("Erika", stored.getFirstName());
		assertEquals("Köln <Mitte> & Umland", stored.getCity());
		assertEquals(50667, stored.getPlz());
	}

	@Test
	public void logoutEndsSessionAndSignOffEvictsAccounts() throws Throwable {
		FacesContext faces = faces();
		CustomerController cc = newCustomer();
		Customer c = cc.getCustomer();
		// Before sign-off the database lists the demo customer's one account.
		assertEquals(1, Database.getInstance().getAccounts(c).size());
		// Logout returns the login page, clears the customer and invalidates the session.
		assertEquals("/login.xhtml?faces-redirect=true", cc.logout());
		assertNull(cc.getCustomer());
		verify(faces.getExternalContext()).invalidateSession();
		cc.signOff();
		// After signOff the database lists no accounts for this customer.
		assertTrue(Database.getInstance().getAccounts(c).isEmpty());

		// a customer whose accounts are not loaded yet keeps them on the next read
		Customer again = new Customer();
		again.setCustomerID(c.getCustomerID());
		AccountController ac = new AccountController();
		ac.setCustomer(again);
		ac.getAccounts();
		// getAccounts runs twice, and the second call still gives exactly one account: none lost
		// and none doubled.
		assertEquals(1, ac.getAccounts().size());
	}
}
