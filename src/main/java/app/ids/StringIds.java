/*
 * Holds one fixed int identifier as a public constant, so code can use the name instead of the
 * number.
 */
package app.ids;

public final class StringIds {

    public static final int STRING_RES = 2131623956;
}
