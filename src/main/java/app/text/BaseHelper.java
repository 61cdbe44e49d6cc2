/*
 * Extends ContextBase without adding members; TextBase builds on it.
 */
package app.text;

import app.base.ContextBase;

public class BaseHelper extends ContextBase {
}
