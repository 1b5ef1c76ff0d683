/*
 * Session bean that handles login, logout and the session checks for customers and the admin.
 * login either compares the password given for the ID admin with the adminPassword init parameter,
 * or loads the customer from the database by numeric ID and password; a loaded customer marks the
 * session as logged in. Page listeners redirect to the login page or to the account overview
 * depending on whether customer is set, and signOff releases the customer in the database when the
 * bean is destroyed.
 */
package controller.web;

import com.sleepycat.dbxml.XmlException;

import container.Account;
import container.Customer;
import container.Gender;

import database.Database;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.annotation.PreDestroy;
import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;
import javax.faces.context.FacesContext;
import javax.faces.event.ComponentSystemEvent;
import javax.validation.constraints.Pattern;

@ManagedBean
@SessionScoped
public class CustomerController implements Serializable {

	private static final long serialVersionUID = 994409244982161251L;

	private Customer customer;

	/**
	 * Accepts exactly six digits or the literal admin.
	 */
	@Pattern(regexp = "[0-9]{6}|admin", message = "Bitte geben Sie 6 Zahlen ein!")
	private String customerID;
	private String customerPassword;
	/**
	 * Boxed so that null means no admin login happened; isAdmin treats null as false.
	 */
	private Boolean admin;

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public String login() {
		try {
			if (customerID.compareTo("admin") == 0) {
				// The admin's password is the setting adminPassword in web.xml
				if (customerPassword.compareTo(FacesContext.getCurrentInstance().getExternalContext()
						.getInitParameter("adminPassword")) == 0) {
					this.setAdmin(true);
					return "admin_log.xhtml?faces-redirect=true";
				} else {
					FacesMessage message = new FacesMessage("Login ist fehlgeschlagen!");
					FacesContext.getCurrentInstance().addMessage("mainForm:loginForm", message);
				}
			}
			// Parses the ID as a number and passes it with the password to the database lookup,
			// which yields null when they do not match.
			customer = Database.getInstance().getCustomer(Integer.parseInt(customerID), customerPassword);
			if (customer != null) // not null if the correct password was found
				return "/kontenuebersicht.xhtml?faces-redirect=true";
			else {
				// The failure message is attached to the login form and null is returned, so JSF
				// stays on the same page.
				FacesMessage message = new FacesMessage("Login ist fehlgeschlagen!");
				FacesContext.getCurrentInstance().addMessage("mainForm:loginForm", message);

			}
		} catch (XmlException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Adds a customer with an account
	 */
	public void addDummyValues() {

		try {
			Customer c = new Customer();
			c.setPassword("Test");
			c.setDob(new Date());
			c.setGender(Gender.MALE);
			// The database assigns the customer ID, which is set on the customer before it is
			// passed to addAccount.
			c.setCustomerID(Database.getInstance().addCustomer(c));

			Account a = new Account();
			a.setBalance(new BigDecimal(3000));
			Database.getInstance().addAccount(a, c);

			System.out.println(c.getCustomerID());
			System.out.println(c.getPassword());
			System.out.println(a.getAccountID());
		} catch (XmlException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Listener for protected customer pages: without a logged-in customer it redirects to the
	 * login page.
	 */
	public void checkLoggedIn(ComponentSystemEvent cse) {
		final FacesContext context = FacesContext.getCurrentInstance();
		if (customer == null) {
			context.getApplication().getNavigationHandler().handleNavigation(context, null,
					"/login.xhtml?faces-redirect=true");
		}
	}

	public void checkLoggedInAdmin() {
		if (admin == null || !admin.booleanValue()) {
			final FacesContext context = FacesContext.getCurrentInstance();
			context.getApplication().getNavigationHandler().handleNavigation(context, null,
					"/login.xhtml?faces-redirect=true");
		}
	}

	public void logoutAdmin() {
		this.admin = false;
		FacesContext.getCurrentInstance().getExternalContext().invalidateSession();
	}

	/**
	 * The opposite check for the login page: a logged-in customer is sent straight to the account
	 * overview.
	 */
	public void navigate(ComponentSystemEvent cse) {
		final FacesContext context = FacesContext.getCurrentInstance();
		if (customer != null) {
			context.getApplication().getNavigationHandler().handleNavigation(context, null,
					"/kontenuebersicht.xhtml?faces-redirect=true");
		}
	}

	public String logout() {
		customer = null;
		// Invalidating the session discards this session-scoped bean, which runs signOff.
		FacesContext.getCurrentInstance().getExternalContext().invalidateSession();
		return "/login.xhtml?faces-redirect=true";
	}

	public void update() {
		try {
			Database.getInstance().updateCustomer(customer);
		} catch (XmlException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public String getCustomerID() {
		return customerID;
	}

	public void setCustomerID(String customerID) {
		this.customerID = customerID;
	}

	public String getCustomerPassword() {
		return customerPassword;
	}

	public void setCustomerPassword(String customerPassword) {
		this.customerPassword = customerPassword;
	}

	/**
	 * Signs the customer off the database when the session bean is destroyed
	 */
	@PreDestroy
	public void signOff() {
		// Skips sessions without an ID and the admin, since admin is not a numeric customer ID.
		if (customerID != null)
			if (customerID.compareTo("admin") != 0)
				Database.getInstance().signOff(Integer.parseInt(customerID));
	}

	public boolean isAdmin() {
		return admin != null && admin;
	}

	public void setAdmin(boolean admin) {
		this.admin = admin;
	}

}
