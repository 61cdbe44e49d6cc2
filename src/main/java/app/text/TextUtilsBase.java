/*
 * Empty link between TextBase and StringUtils that declares no members.
 */
package app.text;

public class TextUtilsBase extends TextBase {
}
