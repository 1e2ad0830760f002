/*
 * Builds the photo and video size choices for each camera from its reported photo sizes and keeps
 * them in the settings store. Sizes go through a pixel cap of 1280x1280, then a filter for the
 * 1:1, 4:3, 16:9 and full-screen ratios. applyDefaultSizes stores the results as comma-joined
 * "WxH" lists and fills in the default ratio keys. initPreference uses the same filtered sizes to
 * populate the ratio picker, one entry per ratio. Stored keys are suffixed with the camera id, as
 * buildKey does, so the picker and the defaults share the same per-camera key.
 */
package com.fenvaro.camera.fa.prefs

import android.content.Context
import android.text.TextUtils

import androidx.core.util.Pair
import androidx.preference.PreferenceDataStore
import androidx.startup.AppInitializer

import com.fenvaro.camera.core.CameraIcons
import com.fenvaro.camera.fa.startup.PrefsDataStoreInitializer
import com.fenvaro.lib.cameracompat.AspectRatio
import com.fenvaro.lib.cameracompat.CameraCapabilities
import com.fenvaro.lib.cameracompat.CameraSize
import com.fenvaro.lib.cameracompat.preferences.CameraSettings
import com.fenvaro.lib.cameracompat.preferences.IconListPreference
import com.fenvaro.lib.cameracompat.preferences.PreferenceGroup

import java.util.Collections

import util.SizeBuckets
import util.TextUtilsHelper

class PictureSizeSettings(
    dataStore: PreferenceDataStore,
    context: Context,
) : CameraSettings(dataStore, context) {

    /**
     * Keeps the sizes that pass matchesRatio, in input order, and drops repeats by equality, so
     * the result holds no duplicate sizes.
     */
    private fun filterSupportedSizes(sizes: List<CameraSize>, context: Context): List<CameraSize> {
        val targetRatio = AspectRatio.findFullScreenAspectRatio(context)
        val result = mutableListOf<CameraSize>()
        sizes.forEach { size ->
            if (matchesRatio(size, targetRatio) && !result.contains(size)) {
                result.add(size)
            }
        }
        return result
    }

    private fun sortedAspectRatios(bucket: SizeBuckets<AspectRatio, CameraSize>): java.util.ArrayList<AspectRatio> {
        val ratios = java.util.ArrayList<AspectRatio>()
        bucket.keys().forEach { ratios.add(it) }
        // The natural sort runs first so that ratios the comparator treats as equal keep a fixed
        // order; the second sort is stable and puts a larger max first.
        ratios.sort()
        Collections.sort(ratios) { lhs, rhs -> compareRatios(lhs, rhs) }
        return ratios
    }

    private fun filterSizesWithinLimit(
        sizes: List<CameraSize>,
        limit: Pair<Int, Int>
    ): java.util.ArrayList<CameraSize> {
        val out = java.util.ArrayList<CameraSize>()
        val n = sizes.size
        // Compares pixel counts, not each side: 1280*1280 = 1,638,400, so 1280x960 (1,228,800) is
        // kept and 1920x1080 (2,073,600) is dropped even though both widths are close to the cap.
        for (i in 0 until n) {
            val mp = sizes[i].width * sizes[i].height
            if (mp <= limit.first * limit.second) {
                out.add(sizes[i])
            }
        }
        return out
    }

    private fun populateRatioPreference(
        context: Context?,
        preference: IconListPreference,
        sizes: List<CameraSize>
    ) {
        if (context == null) return
        val fullScreenAspectRatio = AspectRatio.findFullScreenAspectRatio(context)
        val tempValues = java.util.ArrayList<String>()
        val tempTitles = java.util.ArrayList<CharSequence>()
        val tempExtraEntries = java.util.ArrayList<String>()
        val icons = java.util.ArrayList<Int>()

        // Sizes with a null aspectRatio get no bucket and never reach the picker.
        val buckets = SizeBuckets<AspectRatio, CameraSize>()
        sizes.forEach { size ->
            size.aspectRatio?.let { buckets.put(it, size) }
        }

        val ratios = sortedAspectRatios(buckets)

        ratios.forEach { ratio ->
            val bucketSizes = buckets.get(ratio)
            var added = true
            // The fixed ratios are matched before the full-screen one, so a full-screen ratio
            // equal to 16:9 shows the 16:9 icon. Ratios matching no branch add no entry.
            when (ratio) {
                AspectRatio.OneOne -> icons.add(CameraIcons.ratioOneOne)
                AspectRatio.FourThree -> icons.add(CameraIcons.ratioFourThree)
                AspectRatio.SixteenNine -> icons.add(CameraIcons.ratioSixteenNine)
                fullScreenAspectRatio -> icons.add(CameraIcons.ratioFullScreen)
                else -> added = false
            }

            if (added) {
                // The entry value is the first size added for that ratio. Because the callers sort
                // the sizes first, this follows that sort order.
                val first = bucketSizes[0]
                val value = "${first.width}x${first.height}"
                tempValues.add(value)
                tempExtraEntries.add(value)
                // A ratio without a title still adds a value and an icon, which leaves the titles
                // array shorter than the others.
                ratio.getTitle(context)?.let { tempTitles.add(it) }
            }
        }

        preference.setEntries(tempTitles.toArray(arrayOfNulls<CharSequence>(tempTitles.size)))
        preference.setEntryValues(tempValues.toArray(arrayOfNulls<CharSequence>(tempValues.size)))
        // Sized from tempValues, which always holds as many items as tempExtraEntries.
        preference.setExtraEntries(tempExtraEntries.toArray(arrayOfNulls<CharSequence>(tempValues.size)))
        preference.setIcons(icons.toIntArray())
    }

    private fun matchesRatio(size: CameraSize, fullScreenAspectRatio: AspectRatio?): Boolean {
        return (fullScreenAspectRatio != null && size.aspectRatio == fullScreenAspectRatio) || size.aspectRatio == AspectRatio.SixteenNine || size.aspectRatio == AspectRatio.FourThree || size.aspectRatio == AspectRatio.OneOne
    }

    /**
     * Does nothing when capabilities is null.
     */
    fun applyDefaultSizes(cameraId: Int, capabilities: CameraCapabilities?) {
        if (capabilities == null) return
        val prefs = this.sharedPreferences
        val photoSizes = capabilities.supportedPhotoSizes
        // The same sort and cap run in initPreference, so the stored defaults and the picker
        // entries come from the same list.
        photoSizes.sort()
        val availablePhotoSizes = filterSizesWithinLimit(photoSizes, Pair(1280, 1280))
        val pictureSizesKey =
            if (cameraId == 0) "pref_back_picture_sizes_key" else "pref_front_picture_sizes_key"
        val videoSizesKey =
            if (cameraId == 0) "pref_back_video_sizes_key" else "pref_front_video_sizes_key"
        // When either list key is empty, both lists and both ratio keys are written again. The
        // video list is also built from photo sizes.
        val needsStore = TextUtils.isEmpty(prefs.getString(pictureSizesKey, null))
        val needsVideo = TextUtils.isEmpty(prefs.getString(videoSizesKey, null))
        if (needsStore || needsVideo) {
            val filteredSizes = filterSupportedSizes(availablePhotoSizes, context)
            // An empty filtered list stores "", so the next call finds the key empty and rebuilds
            // again.
            prefs.putString(pictureSizesKey, joinSizes(filteredSizes))
            if (filteredSizes.size > 0) {
                val key = "pref_camera_picture_ratio_key_$cameraId"
                var target: CameraSize? = null
                if (cameraId == 0) {
                    // The back camera follows the ratio already chosen for camera 1
                    val lastSelected = prefs.getString(
                        "pref_camera_picture_ratio_key_1", null
                    )
                    if (!TextUtils.isEmpty(lastSelected)) {
                        val min = lastSelected?.let { parseSize(it) }
                        // min is never null here, because lastSelected is non-empty. parseSize
                        // throws if the stored value is not "WxH".
                        target =
                            filteredSizes.firstOrNull { (it.aspectRatio == min!!.aspectRatio) }
                    }
                } else if (cameraId == 1) {
                    // The front camera prefers the first 4:3 size. Any id other than 0 or 1 goes
                    // straight to the first size.
                    target =
                        filteredSizes.firstOrNull { (it.aspectRatio == AspectRatio.FourThree) }
                }
                if (target == null) target = filteredSizes[0]
                prefs.putString(key, target!!.width.toString() + "x" + target.height)
            }
            prefs.putString(videoSizesKey, joinSizes(filteredSizes))
            if (filteredSizes.size > 0) {
                val first = filteredSizes[0]
                val key = "pref_camera_video_ratio_key_$cameraId"
                prefs.putString(key, first.width.toString() + "x" + first.height)
            }
            return
        }
        // Both lists are already stored, so only missing ratio keys are filled, each from the
        // first entry of its list. For "1280x960,1280x720" that entry is "1280x960".
        val pictureRatioKey = "pref_camera_picture_ratio_key_$cameraId"
        if (TextUtils.isEmpty(prefs.getString(pictureRatioKey, null))) {
            val values =
                prefs.getString(pictureSizesKey, null)?.split(",")?.toTypedArray()
            if (values != null && values.size > 0) prefs.putString(
                pictureRatioKey,
                values[0]
            )
        }
        val videoRatioKey = "pref_camera_video_ratio_key_$cameraId"
        if (TextUtils.isEmpty(prefs.getString(videoRatioKey, null))) {
            val values =
                prefs.getString(videoSizesKey, null)?.split(",")?.toTypedArray()
            if (values != null && values.size > 0) prefs.putString(
                videoRatioKey,
                values[0]
            )
        }
    }

    /**
     * Does nothing if group or capabilities is null.
     */
    override fun initPreference(
        group: PreferenceGroup?,
        cameraId: Int,
        capabilities: CameraCapabilities?
    ) {
        if (group == null) return
        if (capabilities == null) return
        // Without flash, the back camera loses the photo flash entry, and either camera loses the
        // video flash entry.
        if (!TextUtilsHelper.supportsFlash(capabilities)) {
            if (cameraId == 0) {
                group.removePreference("pref_camera_flash_mode_key")
            }
            group.removePreference(
                "pref_camera_video_flash_mode_key"
            )
        }
        // Each camera then drops the flash entry that belongs to the other side: the back camera
        // drops the front one, and any other id drops the main one.
        if (cameraId == 0) {
            group.removePreference(
                "pref_camera_front_flash_mode_key"
            )
        } else {
            group.removePreference(
                "pref_camera_flash_mode_key"
            )
        }
        val pref = group.findPreference("pref_camera_picture_ratio_key")
        if (pref is IconListPreference) {
            val sizes = capabilities.supportedPhotoSizes
            sizes.sort()
            val availableSizes = filterSizesWithinLimit(sizes, Pair(1280, 1280))
            val supportedSizes = filterSupportedSizes(availableSizes, context)
            populateRatioPreference(context, pref, supportedSizes)
            // Points the picker at the per-camera key, the same key applyDefaultSizes fills, so
            // each camera keeps its own choice.
            pref.setTrueKey("pref_camera_picture_ratio_key_$cameraId")
        }
    }

    private fun compareRatios(lhsValue: AspectRatio, rhsValue: AspectRatio): Int {
        // Sorts by larger max first. A difference whose hundredfold truncates to zero, such as
        // 0.005, counts as a tie.
        return ((rhsValue.max - lhsValue.max) * 100).toInt()
    }

    companion object {
        /**
         * Writes "WxH" items joined by commas with no trailing comma, for example
         * "1280x960,1280x720". A null or empty list gives "".
         */
        private fun joinSizes(sizes: List<CameraSize>?): String {
            val buffer = StringBuilder()
            if (sizes != null) {
                val count = sizes.size
                for (i in 0 until count) {
                    val size = sizes[i]
                    buffer.append(size.width)
                    buffer.append("x")
                    buffer.append(size.height)
                    if (i < count - 1) buffer.append(',')
                }
            }
            return buffer.toString()
        }

        /**
         * Expects "WxH", so "1280x960" becomes CameraSize(1280, 960). It throws on missing or
         * non-numeric parts, and text after a second "x" is ignored.
         */
        fun parseSize(str: String): CameraSize {
            val parts = str.split("x")
            val width: Int = parts[0].toInt()
            val height: Int = parts[1].toInt()

            return CameraSize(width, height)
        }

        /**
         * The key of this preference for the camera last opened, whose id the camera screen keeps
         * under "pref_camera_id_key" (0 until a camera has opened).
         */
        fun readPreferenceValue(context: Context, key: String): String {
            val store = AppInitializer.getInstance(context).initializeComponent(PrefsDataStoreInitializer::class.java)
            // A missing or non-numeric stored id falls back to 0, the back camera.
            val cameraId = store.getString("pref_camera_id_key", null)?.toIntOrNull() ?: 0
            return buildKey(cameraId, key)
        }

        fun buildKey(
            cameraId: Int,
            key: String
        ): String {
            // For example, ("pref_camera_picture_ratio_key", 1) gives
            // "pref_camera_picture_ratio_key_1", the form written by applyDefaultSizes.
            return key + '_' + cameraId
        }
    }
}
