/*
 * Sealed base class that holds a factory producing a local's default value.
 */
package app.compose.locals

sealed class LocalDefault<T>(
    val defaultFactory: () -> T,
)
