package app.compose.locals

import androidx.compose.ui.g_2

/**
 * Pairs a ProvidedLocal key with a value of the same type T.
 */
interface LocalEntry<T> : g_2.b_2 {
    val key: ProvidedLocal<T>
    val value: T
}
