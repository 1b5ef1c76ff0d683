package database.helpers;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One line of the database event log: the time of the event and its message
 */
public class DatabaseLogEntry implements Comparable<DatabaseLogEntry> {
	/**
	 * toString writes and the line constructor reads this exact form, so change both together.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

	private final Date eventTime;
	private final String message;

	public DatabaseLogEntry(Date eventTime, String message) {
		this.eventTime = eventTime;
		this.message = message;
	}

	/**
	 * Reads an entry back from a line that {@link #toString()} wrote
	 */
	public DatabaseLogEntry(String line) {
		ParsePosition pos = new ParsePosition(0);
		this.eventTime = new SimpleDateFormat(DATE_FORMAT).parse(line, pos);
		// Skips the space after the date, and a line holding only the date gives an empty message.
		// An unparsable date leaves eventTime null.
		this.message = line.substring(Math.min(pos.getIndex() + 1, line.length()));
	}

	public Date getEventTime() {
		return eventTime;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public int compareTo(DatabaseLogEntry other) {
		return eventTime.compareTo(other.eventTime);
	}

	@Override
	public String toString() {
		return new SimpleDateFormat(DATE_FORMAT).format(eventTime) + " " + message;
	}
}
