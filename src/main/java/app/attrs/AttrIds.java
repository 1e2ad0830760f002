/*
 * Holds three fixed int identifiers as public constants, so code can use names instead of numbers.
 */
package app.attrs;

public final class AttrIds {

    public static final int ATTR_FIRST = 2130968635;
    public static final int ATTR_SECOND = 2130969414;
    public static final int ATTR_THIRD = 2130969684;
}
