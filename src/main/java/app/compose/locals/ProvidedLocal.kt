/*
 * Concrete LocalDefault that passes its default factory straight to the base class.
 */
package app.compose.locals

class ProvidedLocal<T>(defaultFactory: () -> T) : LocalDefault<T>(defaultFactory)
