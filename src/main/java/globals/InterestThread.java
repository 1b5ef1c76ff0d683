package globals;

import database.Database;

/**
 * Pays interest on every positive balance once per period of
 * {@link BankSettings#getInterestRate()}; a changed rate applies from the next check on.
 */
public class InterestThread extends Thread {

	public InterestThread() {
		super("InterestThread");
		// Daemon, so this endless loop does not keep the JVM from exiting.
		setDaemon(true);
	}

	@Override
	public void run() {
		long lastPaid = System.currentTimeMillis();
		while (true) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
			if (System.currentTimeMillis() - lastPaid >= period()) {
				lastPaid = System.currentTimeMillis();
				try {
					Database.getInstance().updateInterest();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static long period() {
		long hour = 60L * 60 * 1000;
		switch (BankSettings.getInterestRate()) {
		case HOURLY:
			return hour;
		case DAILY:
			return 24 * hour;
		case WEEKLY:
			return 7 * 24 * hour;
		case MONTHLY:
			// A month counts as 30 days, which is 2,592,000,000 ms.
			return 30 * 24 * hour;
		default:
			return 365 * 24 * hour;
		}
	}
}
