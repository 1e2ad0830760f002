/*
 * A modifier element that pairs a ProvidedLocal key with a value of its type.
 */
package app.compose.locals

import androidx.compose.ui.Modifier

interface LocalEntry<T> : Modifier.Element {
    val key: ProvidedLocal<T>
    val value: T
}
