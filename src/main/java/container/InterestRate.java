package container;

/**
 * Container that describes the possible interest rates
 *
 */
public enum InterestRate {
	/**
	 * Enum constants serialize by name, so renaming one breaks stored settings.
	 */
	YEARLY, MONTHLY, WEEKLY, DAILY, HOURLY
}
