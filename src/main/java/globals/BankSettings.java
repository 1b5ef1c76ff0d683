package globals;

import container.InterestRate;

/**
 * The bank's interest settings, shared by the whole application
 */
public class BankSettings {
	/**
	 * volatile so that a change made on another thread is seen by InterestThread at its next
	 * check.
	 */
	private static volatile InterestRate interestRate = InterestRate.MONTHLY;

	/**
	 * The interest paid per period, as a fraction of the balance (0.01 is 1%)
	 */
	private static volatile double interest = 0.001;

	private static final String interestReason = "Zinsgutschrift";

	private BankSettings() {
		// Empty
	}

	public static InterestRate getInterestRate() {
		return interestRate;
	}

	public static void setInterestRate(InterestRate interestRate) {
		BankSettings.interestRate = interestRate;
	}

	public static double getInterest() {
		return interest;
	}

	/**
	 * Takes a fraction, not a percent: 2.5% is 0.025.
	 */
	public static void setInterest(double interest) {
		BankSettings.interest = interest;
	}

	public static String getInterestReason() {
		return interestReason;
	}
}
