package com.lanvaria.csmobile826298.app.style;

/**
 * A text style of the templates' Style attribute ("Underline|Bold|Italic").
 */
public enum TextStyle
{
    UNDERLINE,
    BOLD,
    ITALIC;
}
