/*
 * View-scoped bean behind the transaction list of one account: it filters that account's
 * transactions by date range and payment reason and exports the filtered list as a PDF or Excel
 * file. The account is chosen by its ID string in acc, set via setAccount or setAcc, and looked up
 * among the accounts of the session's AccountController. calculateTransactions result is kept in
 * the transactions field, which both exports read, so the exports show only what the last refresh
 * or setAccount stored.
 */
package controller.web;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import container.Account;
import container.Customer;
import container.Transaction;

import database.Database;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ManagedProperty;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletResponse;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

@ManagedBean
@ViewScoped
public class ExchangeController implements Serializable {
	private static final long serialVersionUID = -3965444721392583416L;

	@ManagedProperty("#{accountController}")
	private AccountController accountController;
	private String acc;
	private Date from;
	private Date until;
	private String paymentReason;

	/**
	 * Recomputes the filtered list from the current filter fields; returning null keeps JSF on the
	 * same view.
	 */
	public String refresh() {
		transactions = calculateTransactions();
		return null;
	}


	private List<Transaction> transactions = null;

	/**
	 * Only IDs above 9999, i.e. five or more digits, select an account and trigger filtering;
	 * smaller values leave acc and transactions unchanged.
	 */
	public void setAccount(int accID) {
		if (accID > 9999) {
			this.acc = String.valueOf(accID);
			transactions = calculateTransactions();
		}
	}

	public List<Transaction> calculateTransactions() {
		// filter transactions and return them as list of transactions
		List<Account> accounts = accountController.getAccounts();
		if (accounts == null)
			return null;

		Account fromAcc = null;

		// Accounts are matched by their string form, which is the account ID, e.g. acc "12345"
		// matches the account with ID 12345.
		for (Account account : accounts) {
			if (account.toString().equals(acc)) {
				fromAcc = account;
				break;
			}
		}

		List<Transaction> result = new ArrayList<Transaction>();

		List<Transaction> transactions;
		try {
			transactions = Database.getInstance().getTransactions(fromAcc);
		} catch (Throwable e) {
			// A database failure or a null transaction list yields null, which the exports treat
			// as no rows.
			return null;
		}
		if (transactions == null)
			return null;

		Pattern payment = null;

		if (this.paymentReason != null) {
			// The reason is lowercased and quoted so special characters match literally; with the
			// leading and trailing .* this is a case-insensitive substring test, e.g. "miete"
			// matches "Juni Miete".
			payment = Pattern.compile(".*" + Pattern.quote(this.paymentReason.toLowerCase()) + ".*");
		}

		// Exactly one of the four date blocks runs; the bounds are exclusive, so a transaction
		// dated exactly at from or until is dropped.
		if (from == null && until == null) {
			// Without date bounds the list from the database is used itself rather than copied
			// into result.
			result = transactions;
		}

		if (from != null && until == null) {
			for (Transaction transaction : transactions) {
				if (transaction.getDate().after(from)) {
					result.add(transaction);
				}
			}
		}

		if (from != null && until != null) {
			for (Transaction transaction : transactions) {
				if (transaction.getDate().after(from) && transaction.getDate().before(until)) {
					result.add(transaction);
				}
			}
		}

		if (from == null && until != null) {
			for (Transaction transaction : transactions) {
				if (transaction.getDate().before(until)) {
					result.add(transaction);
				}
			}
		}
		List<Transaction> endResult = new LinkedList<Transaction>();

		// The reason filter runs after the date filter and collects matches into a new list;
		// without a reason the date-filtered list is returned as is.
		if (this.paymentReason != null) {
			for (Transaction transaction : result) {
				if (payment.matcher(transaction.getPaymentReason().toLowerCase()).matches())
					endResult.add(transaction);
			}
			return endResult;
		} else {
			endResult = result;
		}

		return endResult;
	}

	public void exportPdf() {
		try {
			Customer c = accountController.getCustomer();

			DateFormat format = new SimpleDateFormat("dd.MM.yyyy");
			// The PDF is built completely in memory so its size is known for the Content-Length
			// header before anything is written to the response.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Document document = new Document();
			PdfWriter.getInstance(document, baos);

			Font defaultFont = new Font(Font.FontFamily.HELVETICA, 10f);
			Font headerFont = new Font(Font.FontFamily.HELVETICA, 10f, Font.BOLD);

			document.open();

			document.add(new Paragraph("Umsatzanzeige f\u00fcr " + c.getFirstName() + " " + c.getFamilyName()
					+ ", erstellt am " + format.format(new Date()) + " f\u00fcr Konto " + acc, defaultFont));

			// create cells and their format
			PdfPTable table = new PdfPTable(new float[] { 1, 4, 1 });
			// The table spans the full page width with three columns in the ratio 1:4:1 for date,
			// description and amount, headed by a grey row.
			table.setWidthPercentage(100f);
			table.setSpacingBefore(20f);

			PdfPCell cell = new PdfPCell(new Phrase("Datum", headerFont));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setPadding(4f);
			cell.setGrayFill(0.9f);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Umsatzinformation", headerFont));
			cell.setPadding(4f);
			cell.setGrayFill(0.9f);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("Euro", headerFont));
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setPadding(4f);
			cell.setGrayFill(0.9f);
			table.addCell(cell);

			// fill table with transactions
			if (transactions != null) {
				for (Transaction transaction : transactions) {
					cell = new PdfPCell(new Phrase(format.format(transaction.getDate()), defaultFont));
					cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
					cell.setBorder(Rectangle.BOTTOM);
					cell.setPadding(4f);
					table.addCell(cell);

					// An outgoing transaction has this account as sender and shows the receiver;
					// otherwise the sender is shown, or E-BANK-SYSTEM for the sender ID -1 used by
					// admin credits.
					if (transaction.getFromAccount().toString().equals(acc)) {
						// money leaves this account
						cell = new PdfPCell(new Phrase(
								"AN : " + transaction.getToAccount() + ", " + transaction.getPaymentReason(),
								defaultFont));
					} else {
						// money comes to this account
						cell = new PdfPCell(new Phrase("VON: " + (transaction.getFromAccount().getAccountID() == -1
								? "E-BANK-SYSTEM" : transaction.getFromAccount()) + ", "
								+ transaction.getPaymentReason(), defaultFont));
					}
					cell.setBorder(Rectangle.BOTTOM);
					cell.setPadding(4f);
					table.addCell(cell);

					// Amounts are rounded to two decimals half up, e.g. 12.345 becomes 12.35 and 7
					// becomes 7.00.
					cell = new PdfPCell(new Phrase(transaction.getAmount().setScale(2, BigDecimal.ROUND_HALF_UP).toString(),
							defaultFont));
					cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
					cell.setBorder(Rectangle.BOTTOM);
					cell.setPadding(4f);
					table.addCell(cell);
				}
			}
			document.add(table);
			document.close();

			// write our data into the response
			FacesContext context = FacesContext.getCurrentInstance();
			HttpServletResponse response = (HttpServletResponse) context.getExternalContext().getResponse();
			response.setContentType("application/pdf");
			response.setContentLength(baos.size());
			response.setHeader("Content-disposition", "inline;" + "filename=\"" + "umsaetze.pdf" + "\"");

			OutputStream out = response.getOutputStream();

			baos.writeTo(out);
			out.flush();

			response.flushBuffer();

			// Marks the response as finished so JSF does not render the page after the PDF bytes.
			context.responseComplete();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void exportExcel() {
		try {
			FacesContext context = FacesContext.getCurrentInstance();
			HttpServletResponse response = (HttpServletResponse) context.getExternalContext().getResponse();

			response.setContentType("application/vnd.ms-excel");
			response.setHeader("Content-Disposition", "attachment; filename=\"" + "umsaetze.xls" + "\";");

			// Unlike the PDF export, the workbook is written straight to the response stream, so
			// no Content-Length is set.
			OutputStream out = response.getOutputStream();

			// create a jxl workbook
			WorkbookSettings ws = new WorkbookSettings();
			ws.setLocale(new Locale("de", "DE"));

			WritableWorkbook workbook = Workbook.createWorkbook(out, ws);
			WritableSheet sheet = workbook.createSheet("Sheet1", 0);

			sheet.addCell(new Label(0, 0, "Datum"));
			sheet.addCell(new Label(1, 0, "Umssatzinformation"));
			sheet.addCell(new Label(2, 0, "EURO"));

			DateFormat format = new SimpleDateFormat("dd.MM.yyyy");

			// Row 0 holds the headers; data rows start at row 1 and advance once per transaction.
			int row = 1;
			// fill excel sheet with data
			if (transactions != null) {
				for (Transaction transaction : transactions) {
					sheet.addCell(new Label(0, row, format.format(transaction.getDate())));
					// Same sender or receiver rule and the same rounding as in the PDF export.
					if (transaction.getFromAccount().toString().equals(acc)) {
						// money leaves this account
						sheet.addCell(new Label(1, row,
								"AN :" + transaction.getToAccount().toString() + ", " + transaction.getPaymentReason()));
					} else {
						// money comes to this account
						sheet.addCell(new Label(1, row, "VON:" + (transaction.getFromAccount().getAccountID() == -1
								? "E-BANK-SYSTEM" : transaction.getFromAccount()) + ", "
								+ transaction.getPaymentReason()));
					}
					sheet.addCell(
							new Label(2, row, transaction.getAmount().setScale(2, BigDecimal.ROUND_HALF_UP).toString()));
					++row;
				}
			}

			// write excel sheet into the response
			workbook.write();
			workbook.close();

			response.flushBuffer();

			// Again stops JSF from rendering the view after the file has been written.
			context.responseComplete();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public String getAcc() {
		return acc;
	}

	public void setAcc(String acc) {
		this.acc = acc;
	}

	public Date getFrom() {
		return from;
	}

	public void setFrom(Date from) {
		this.from = from;
	}

	public Date getUntil() {
		return until;
	}

	public void setUntil(Date until) {
		this.until = until;
	}

	public String getPaymentReason() {
		return paymentReason;
	}

	public void setPaymentReason(String paymentReason) {
		this.paymentReason = paymentReason;
	}

	public AccountController getAccountController() {
		return accountController;
	}

	public void setAccountController(AccountController accountController) {
		this.accountController = accountController;
	}

	public List<Transaction> getTransactions() {
		return transactions;
	}

	public void setTransactions(List<Transaction> transactions) {
		this.transactions = transactions;
	}

}
