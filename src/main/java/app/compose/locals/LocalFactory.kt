/*
 * Wraps a default-value factory in a new ProvidedLocal and returns it.
 */
package app.compose.locals

fun <T> create(
    defaultFactory: () -> T,
): ProvidedLocal<T> {
    return ProvidedLocal(defaultFactory)
}
