package container;

/**
 * Container that describes the possible values of a customers gender
 *
 */
public enum Gender {
	/**
	 * Enums serialize by constant name, so renaming a constant breaks stored values.
	 */
	MALE, FEMALE
}
