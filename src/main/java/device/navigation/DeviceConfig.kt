/*
 * Holds static tables of resource ids together with helpers for colors, navigation bar detection
 * and call throttling. The string id arrays, image id groups and size ids are handed out by
 * getters. strokeWidths and paintStyles are read by index alongside sizeAttrs. cutoutParams
 * derives its shape from groupAttrs. hasNavigationBar reads a platform bool resource and lets a
 * system property read by readQemuKeyFlag override it. isIntervalElapsed keeps its only mutable
 * state, lastCallTime, in this companion, so every caller shares one clock.
 */
package device.navigation

import android.content.Context
import android.graphics.Paint
import android.view.ViewConfiguration
import app.resources.ImageResIds
import app.resources.StringResIds

public class DeviceConfig {

    public companion object DeviceHelper {

        /**
         * Eighteen string resource ids. Every getter here returns the stored array itself, so a
         * caller that writes into it changes what all later callers read.
         */
        private var itemAttrs: IntArray =
            intArrayOf(
                StringResIds.stringResSmallD, StringResIds.stringResB, StringResIds.stringResSmallW0, StringResIds.stringResG0, StringResIds.stringResH0, StringResIds.stringResSmallG0,
                StringResIds.stringResF0, StringResIds.stringResC, StringResIds.stringResSmallB0, StringResIds.stringResSmallV0, StringResIds.stringResSmallX0, StringResIds.stringResK,
                StringResIds.stringResZ0, StringResIds.stringResK0, StringResIds.stringResH, StringResIds.stringResD0, StringResIds.stringResSmallU0, StringResIds.stringResY0
            )

        /**
         * Six string resource ids, returned by getNavAttrs.
         */
        private var navAttrs: IntArray =
            intArrayOf(
                StringResIds.stringResSmallW, StringResIds.stringResSmallV, StringResIds.stringResSmallZ, StringResIds.stringResSmallY, StringResIds.stringResA, StringResIds.stringResSmallX
            )

        /**
         * Six groups of image resource ids with 16, 8, 10, 36, 9 and 10 entries. cutoutParams
         * builds one size pair per entry, so its shape always follows this array.
         */
        private var groupAttrs: Array<IntArray> = arrayOf(
            intArrayOf(
                ImageResIds.imageResN0, ImageResIds.imageResO0, ImageResIds.imageResP0, ImageResIds.imageResQ0, ImageResIds.imageResR0, ImageResIds.imageResS0,
                ImageResIds.imageResT0, ImageResIds.imageResU0, ImageResIds.imageResV0, ImageResIds.imageResW0, ImageResIds.imageResX0, ImageResIds.imageResY0,
                ImageResIds.imageResZ0, ImageResIds.imageResSmallA1, ImageResIds.imageResSmallB1, ImageResIds.imageResSmallC1
            ),
            intArrayOf(
                ImageResIds.imageResF0, ImageResIds.imageResG0, ImageResIds.imageResH0, ImageResIds.imageResI0, ImageResIds.imageResJ0, ImageResIds.imageResK0,
                ImageResIds.imageResL0, ImageResIds.imageResM0
            ),
            intArrayOf(
                ImageResIds.imageResX1, ImageResIds.imageResY1, ImageResIds.imageResZ1, ImageResIds.imageResSmallA2, ImageResIds.imageResSmallB2, ImageResIds.imageResSmallC2,
                ImageResIds.imageResSmallD2, ImageResIds.imageResSmallE2, ImageResIds.imageResSmallF2, ImageResIds.imageResSmallG2
            ),
            intArrayOf(
                ImageResIds.imageResSmallN1, ImageResIds.imageResSmallO1, ImageResIds.imageResSmallP1, ImageResIds.imageResSmallQ1, ImageResIds.imageResSmallR1, ImageResIds.imageResSmallS1,
                ImageResIds.imageResSmallT1, ImageResIds.imageResSmallU1, ImageResIds.imageResSmallV1, ImageResIds.imageResSmallW1, ImageResIds.imageResSmallX1, ImageResIds.imageResSmallY1,
                ImageResIds.imageResSmallZ1, ImageResIds.imageResA1, ImageResIds.imageResB1, ImageResIds.imageResC1, ImageResIds.imageResD1, ImageResIds.imageResE1,
                ImageResIds.imageResF1, ImageResIds.imageResG1, ImageResIds.imageResH1, ImageResIds.imageResI1, ImageResIds.imageResJ1, ImageResIds.imageResK1,
                ImageResIds.imageResL1, ImageResIds.imageResM1, ImageResIds.imageResN1, ImageResIds.imageResO1, ImageResIds.imageResP1, ImageResIds.imageResQ1,
                ImageResIds.imageResR1, ImageResIds.imageResS1, ImageResIds.imageResT1, ImageResIds.imageResU1, ImageResIds.imageResV1, ImageResIds.imageResW1
            ),
            intArrayOf(
                ImageResIds.imageResSmallH2, ImageResIds.imageResSmallI2, ImageResIds.imageResSmallJ2, ImageResIds.imageResSmallK2, ImageResIds.imageResSmallL2, ImageResIds.imageResSmallM2,
                ImageResIds.imageResSmallN2, ImageResIds.imageResSmallO2, ImageResIds.imageResSmallP2
            ),
            intArrayOf(
                ImageResIds.imageResSmallD1, ImageResIds.imageResSmallE1, ImageResIds.imageResSmallF1, ImageResIds.imageResSmallG1, ImageResIds.imageResSmallH1, ImageResIds.imageResSmallI1,
                ImageResIds.imageResSmallJ1, ImageResIds.imageResSmallK1, ImageResIds.imageResSmallL1, ImageResIds.imageResSmallM1
            )
        )

        /**
         * Eight image resource ids. strokeWidths and paintStyles also hold eight entries each, so
         * any index valid here is valid in both.
         */
        private var sizeAttrs: IntArray =
            intArrayOf(
                ImageResIds.imageResO2, ImageResIds.imageResQ2, ImageResIds.imageResR2, ImageResIds.imageResS2, ImageResIds.imageResV2, ImageResIds.imageResP2,
                ImageResIds.imageResT2, ImageResIds.imageResU2
            )

        /**
         * By position, indexes 0 to 4 line up with STROKE in paintStyles and 5 to 7 with FILL. For
         * example, index 7 gives width 15 with FILL.
         */
        private var strokeWidths: IntArray = intArrayOf(1, 5, 5, 5, 5, 1, 1, 15)

        private var paintStyles: Array<Paint.Style> =
            arrayOf(
                Paint.Style.STROKE, Paint.Style.STROKE, Paint.Style.STROKE, Paint.Style.STROKE, Paint.Style.STROKE,
                Paint.Style.FILL, Paint.Style.FILL, Paint.Style.FILL
            )

        /**
         * Time in milliseconds of the previous isIntervalElapsed call. It stays 0 until the first
         * call, so that call measures its interval from the epoch.
         */
        private var lastCallTime: Long = 0

        /**
         * Masking into four parts and OR-ing them back yields the input unchanged, so the result
         * is # plus Integer.toHexString of the color: lowercase, unsigned, with no leading zeros.
         * 0xFF112233 gives #ff112233, but 0x00112233 gives #112233 and 0x000000FF gives #ff.
         */
        public fun toHexColor(color: Int): String {
            val alpha = color and 0xFFFFFF.inv()
            val red = color and 0xFF0000
            val green = color and 0x00FF00
            val blue = color and 0x0000FF
            return "#" + Integer.toHexString(blue or (alpha or red or green))
        }

        /**
         * Reads the qemu.hw.mainkeys system property by reflection on the hidden
         * SystemProperties.get(String). Any Throwable, such as a missing class or method, yields
         * null.
         */
        private fun readQemuKeyFlag(): String? {
            return try {
                val cls = Class.forName("android.os.SystemProperties")
                val hideMethod = cls.getDeclaredMethod("get", String::class.java)
                hideMethod.isAccessible = true
                hideMethod.invoke(null, "qemu.hw.mainkeys") as String?
            } catch (e: Throwable) {
                null
            }
        }

        public fun hasNavigationBar(context: Context): Boolean {
            val resources = context.resources
            // getIdentifier returns 0 when the platform defines no such bool, which skips to the
            // permanent menu key check at the end.
            val id = resources.getIdentifier("config_showNavigationBar", "bool", "android")
            if (id != 0) {
                val hasNav = resources.getBoolean(id)
                // A null flag becomes the text null here, which matches neither branch, so the
                // resource value is kept. A flag of 1 forces no bar and 0 forces a bar, whatever
                // the resource says.
                val qemuFlag = readQemuKeyFlag().toString()
                return if ("1" == qemuFlag) {
                    false
                } else if ("0" == qemuFlag) {
                    true
                } else hasNav
            }
            // Without the resource, a device with a permanent menu key is taken to have no
            // navigation bar.
            return !ViewConfiguration.get(context).hasPermanentMenuKey()
        }

        /**
         * Returns true when at least time milliseconds passed since the previous call.
         * lastCallTime is updated on every call, even one that returns false, so each gap is
         * measured from the call just before. With time = 500 and calls at 0, 300 and 700 ms after
         * a first call, the second and third both return false.
         */
        public fun isIntervalElapsed(time: Int): Boolean {
            val currentTime = System.currentTimeMillis()
            val interval = currentTime - lastCallTime
            val elapsed = interval >= time
            lastCallTime = currentTime
            return elapsed
        }

        public fun getNavAttrs(): IntArray {
            return navAttrs
        }

        public fun getGroupAttrs(): Array<IntArray> {
            return groupAttrs
        }

        /**
         * Per cutout shape group, one entry per shape image of groupAttrs: the width and height
         * of the box the shape's path data is drawn in (the cutout_shape_* arrays).
         */
        public val cutoutParams: Array<Array<FloatArray>>
            get() = Array(groupAttrs.size) { i -> Array(groupAttrs[i].size) { floatArrayOf(100f, 100f) } }

        public fun getStrokeWidths(): IntArray {
            return strokeWidths
        }

        public fun getSizeAttrs(): IntArray {
            return sizeAttrs
        }

        public fun getPaintStyles(): Array<Paint.Style> {
            return paintStyles
        }

        public fun getItemAttrs(): IntArray {
            return itemAttrs
        }
    }
}
