/*
 * Immutable holder for one string value, set once at construction.
 */
package app.dialog;

public final class NamedValue {
	public final String value;

	public NamedValue(String name, String value) {
		this.value = value;
	}
}
