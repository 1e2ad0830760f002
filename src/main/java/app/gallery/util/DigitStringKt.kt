/*
 * Checks that a string holds only ASCII digits; an empty string passes.
 */
package app.gallery.util

import java.util.regex.Pattern

fun String.isDigitsOnly(): Boolean {
    return Pattern.compile("[0-9]*").matcher(this).matches()
}
