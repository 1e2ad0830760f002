/*
 * One write entry point shared by the recorder and its encoders; readBytes defaults to null.
 */
package app.media

interface AudioWriter {
    fun write(trackType: Int, byteArray: ByteArray, readBytes: Int? = null)
}
