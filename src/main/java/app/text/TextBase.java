/*
 * Adds nothing to BaseHelper; TextUtilsBase extends it next.
 */
package app.text;

public class TextBase extends BaseHelper {
}
