/*
 * Draw-mode code 1 marks paths the mosaic and smoother filters paint.
 */
package app.filter.effects

@Retention(AnnotationRetention.SOURCE)
annotation class StrokeModeHolder {
    companion object StrokeModeValue {
        val strokeCode = 1
    }
}
