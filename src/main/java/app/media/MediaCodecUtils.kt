/*
 * Picks the YUV420 input layout for H.264 encoding. It scans every installed codec for the first
 * AVC encoder that accepts one of four layouts, then chooses among that encoder's layouts in a
 * fixed order, logging the layouts each AVC encoder reports along the way. MediaFormatCompat calls
 * selectColorFormat once and shares the result, which also decides how recorded frames are
 * converted.
 */
package app.media

import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.util.Log

object MediaCodecUtils {

    private const val TAG = "MediaCodecUtils"
    private const val MIME_AVC = "video/avc"

    // ── Private helpers ──────────────────────────────────────────────────────

    private fun supportsColorFormat(queryFormat: Int, codecInfo: MediaCodecInfo): Boolean {
        // getCapabilitiesForType throws if the codec does not handle video/avc, so callers check
        // the type first.
        val caps = codecInfo.getCapabilitiesForType(MIME_AVC)
        for (fmt in caps.colorFormats) {
            if (fmt == queryFormat) return true
        }
        return false
    }

    private fun logColorFormats(info: MediaCodecInfo) {
        val caps = info.getCapabilitiesForType(MIME_AVC)
        Log.i(TAG, "printCodec: codecInfo.name " + info.name)
        // Only five known layouts are logged by name; other values, such as the flexible format,
        // are skipped silently.
        for (fmt in caps.colorFormats) {
            when (fmt) {
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar ->
                    Log.i(TAG, "COLOR_FormatYUV420SemiPlanar")
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar ->
                    Log.i(TAG, "COLOR_FormatYUV420PackedSemiPlanar")
                MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar ->
                    Log.i(TAG, "COLOR_TI_FormatYUV420PackedSemiPlanar")
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar ->
                    Log.i(TAG, "COLOR_FormatYUV420Planar")
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar ->
                    Log.i(TAG, "COLOR_FormatYUV420PackedPlanar")
                else -> {}
            }
        }
    }

    /** Iterate all installed codecs and return the first H.264 encoder found. */
    private fun findAvcEncoder(): MediaCodecInfo? {
        // Decoders and non-AVC codecs are skipped before any capability query, since that query
        // needs a supported type.
        for (codecInfo in MediaCodecList(MediaCodecList.ALL_CODECS).codecInfos) {
            if (!codecInfo.isEncoder) continue
            var isAvc = false
            for (supportedType in codecInfo.supportedTypes) {
                if (supportedType == MIME_AVC) { isAvc = true; break }
            }
            if (!isAvc) continue
            logColorFormats(codecInfo)
            // The first matching encoder in list order that supports a wanted format wins.
            val wanted = listOf(
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar
            )
            // An AVC encoder that offers none of the four layouts, for example only the TI variant
            // or flexible input, is passed over for the next one in the list.
            if (wanted.none { supportsColorFormat(it, codecInfo) }) continue
            return codecInfo
        }
        // Null when no encoder qualifies; selectColorFormat turns that into -1.
        return null
    }

    // ── Public API ───────────────────────────────────────────────────────────

    /**
     * Return the first YUV420 color format the H.264 encoder supports, checked in the order
     * SemiPlanar → PackedSemiPlanar → Planar → PackedPlanar.
     * Returns -1 if no suitable format is found.
     */
    fun selectColorFormat(): Int {
        val codecInfo = findAvcEncoder() ?: return -1
        // The order decides within the chosen encoder: one that offers both Planar and SemiPlanar
        // yields SemiPlanar.
        if (supportsColorFormat(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar, codecInfo))
            return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
        if (supportsColorFormat(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar, codecInfo))
            return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar
        if (supportsColorFormat(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar, codecInfo))
            return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
        if (supportsColorFormat(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar, codecInfo))
            return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar
        return -1
    }
}
