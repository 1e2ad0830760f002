package app.recorder

/** Hands the recorder the current frame format when a recording starts. */
interface FormatProvider {
    fun recordFormat(): RecordFormat
}
