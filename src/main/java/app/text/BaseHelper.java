package app.text;

import app.common.ContextBase;

/**
 * Declares no members of its own; TextBase inherits ContextBase through it.
 */
public class BaseHelper extends ContextBase {
}
