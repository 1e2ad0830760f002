/*
 * Holds a single fixed int identifier as a public constant, so code can use the name instead of
 * the number.
 */
package app.ids;

public final class ThemeIds {

    public static final int THEME_ATTR = 2130969774;
}
