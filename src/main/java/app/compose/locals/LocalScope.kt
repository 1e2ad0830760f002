/*
 * Scope that resolves any LocalDefault to its current value through an extension property.
 */
package app.compose.locals

interface LocalScope {
    val <T> LocalDefault<T>.current: T
}
