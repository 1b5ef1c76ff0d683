package database.helpers;

/**
 * A change in the database: the object it concerns and what happened to it
 */
public class DatabaseEvent {
	/**
	 * Both fields are set once here and never checked for null.
	 */
	private final Object object;
	private final DatabaseEventType event;

	public DatabaseEvent(Object object, DatabaseEventType event) {
		this.object = object;
		this.event = event;
	}

	public Object getObject() {
		return object;
	}

	public DatabaseEventType getEvent() {
		return event;
	}
}
