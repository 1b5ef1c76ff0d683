package database;

import globals.InterestThread;

public class Database {
	private static AbstractDBController implementation = null;

	private Database() {
		// Empty
	}

	/**
	 * The first call builds the proxy, attaches the logger and starts the interest thread. The
	 * method is synchronized, so concurrent first calls do this once. If construction fails, null
	 * is returned and the next call tries again.
	 */
	public static synchronized AbstractDBController getInstance() {
		if (implementation == null) {
			try {
				AbstractDBController concreteDatabase = new XMLDBController();
				implementation = new DatabaseProxy(concreteDatabase);
				implementation.addObserver(new DatabaseEventLogger());
				Thread t = new InterestThread();
				t.start();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return implementation;
		} else {
			return implementation;
		}
	}
}
