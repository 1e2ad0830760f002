package device.navigation

import android.content.Context
import android.graphics.Paint
import android.view.ViewConfiguration
import app.resources.ImageResIds
import app.resources.StringResIds

public class DeviceConfig {

    public companion object DeviceHelper {

        /**
         * Eighteen string ids. getItemAttrs returns this same array, so writing into it changes
         * what every later caller sees.
         */
        private var itemAttrs: IntArray =
            intArrayOf(
                StringResIds.d, StringResIds.B, StringResIds.w0, StringResIds.G0, StringResIds.H0, StringResIds.g0,
                StringResIds.F0, StringResIds.C, StringResIds.b0, StringResIds.v0, StringResIds.x0, StringResIds.K,
                StringResIds.Z0, StringResIds.K0, StringResIds.H, StringResIds.D0, StringResIds.u0, StringResIds.Y0
            )

        private var navAttrs: IntArray =
            intArrayOf(
                StringResIds.w, StringResIds.v, StringResIds.z, StringResIds.y, StringResIds.A, StringResIds.x
            )

        /**
         * Six groups holding 16, 8, 10, 36, 9 and 10 ids. Lengths differ, so bound each loop by
         * its own group.
         */
        private var groupAttrs: Array<IntArray> = arrayOf(
            intArrayOf(
                ImageResIds.N0, ImageResIds.O0, ImageResIds.P0, ImageResIds.Q0, ImageResIds.R0, ImageResIds.S0,
                ImageResIds.T0, ImageResIds.U0, ImageResIds.V0, ImageResIds.W0, ImageResIds.X0, ImageResIds.Y0,
                ImageResIds.Z0, ImageResIds.a1, ImageResIds.b1, ImageResIds.c1
            ),
            intArrayOf(
                ImageResIds.F0, ImageResIds.G0, ImageResIds.H0, ImageResIds.I0, ImageResIds.J0, ImageResIds.K0,
                ImageResIds.L0, ImageResIds.M0
            ),
            intArrayOf(
                ImageResIds.X1, ImageResIds.Y1, ImageResIds.Z1, ImageResIds.a2, ImageResIds.b2, ImageResIds.c2,
                ImageResIds.d2, ImageResIds.e2, ImageResIds.f2, ImageResIds.g2
            ),
            intArrayOf(
                ImageResIds.n1, ImageResIds.o1, ImageResIds.p1, ImageResIds.q1, ImageResIds.r1, ImageResIds.s1,
                ImageResIds.t1, ImageResIds.u1, ImageResIds.v1, ImageResIds.w1, ImageResIds.x1, ImageResIds.y1,
                ImageResIds.z1, ImageResIds.A1, ImageResIds.B1, ImageResIds.C1, ImageResIds.D1, ImageResIds.E1,
                ImageResIds.F1, ImageResIds.G1, ImageResIds.H1, ImageResIds.I1, ImageResIds.J1, ImageResIds.K1,
                ImageResIds.L1, ImageResIds.M1, ImageResIds.N1, ImageResIds.O1, ImageResIds.P1, ImageResIds.Q1,
                ImageResIds.R1, ImageResIds.S1, ImageResIds.T1, ImageResIds.U1, ImageResIds.V1, ImageResIds.W1
            ),
            intArrayOf(
                ImageResIds.h2, ImageResIds.i2, ImageResIds.j2, ImageResIds.k2, ImageResIds.l2, ImageResIds.m2,
                ImageResIds.n2, ImageResIds.o2, ImageResIds.p2
            ),
            intArrayOf(
                ImageResIds.d1, ImageResIds.e1, ImageResIds.f1, ImageResIds.g1, ImageResIds.h1, ImageResIds.i1,
                ImageResIds.j1, ImageResIds.k1, ImageResIds.l1, ImageResIds.m1
            )
        )

        /**
         * sizeAttrs, strokeWidths and paintStyles each hold eight entries, listed in matching
         * positions.
         */
        private var sizeAttrs: IntArray =
            intArrayOf(
                ImageResIds.O2, ImageResIds.Q2, ImageResIds.R2, ImageResIds.S2, ImageResIds.V2, ImageResIds.P2,
                ImageResIds.T2, ImageResIds.U2
            )

        private var strokeWidths: IntArray = intArrayOf(1, 5, 5, 5, 5, 1, 1, 15)

        /**
         * The first five entries are STROKE and the last three are FILL.
         */
        private var paintStyles: Array<Paint.Style> =
            arrayOf(
                Paint.Style.STROKE, Paint.Style.STROKE, Paint.Style.STROKE, Paint.Style.STROKE, Paint.Style.STROKE,
                Paint.Style.FILL, Paint.Style.FILL, Paint.Style.FILL
            )

        private var lastCallTime: Long = 0

        /**
         * The three masks recombine to the original color. toHexString drops leading zeros, so
         * 0xFFFF0000 gives "#ffff0000" but 0x0000FF00 gives "#ff00".
         */
        public fun toHexColor(color: Int): String {
            val alpha = color and 0xFFFFFF.inv()
            val red = color and 0xFF0000
            val green = color and 0x00FF00
            val blue = color and 0x0000FF
            return "#" + Integer.toHexString(blue or (alpha or red or green))
        }

        /**
         * Reads a hidden system property through reflection. Any failure, such as a missing class
         * or method, returns null.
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
            val id = resources.getIdentifier("config_showNavigationBar", "bool", "android")
            if (id != 0) {
                val hasNav = resources.getBoolean(id)
                // A null result becomes "null", which matches neither "1" nor "0", so the resource
                // value decides. "1" forces false and "0" forces true.
                val qemuFlag = readQemuKeyFlag().toString()
                return if ("1" == qemuFlag) {
                    false
                } else if ("0" == qemuFlag) {
                    true
                } else hasNav
            }
            // Reached only when the resource id is missing (0). A device without a permanent menu
            // key counts as having a navigation bar.
            return !ViewConfiguration.get(context).hasPermanentMenuKey()
        }

        /**
         * Updates lastCallTime on every call, even when it returns false, so calls spaced closer
         * than time keep returning false. The first call measures from 0, so it is true for any
         * realistic time.
         */
        public fun isIntervalElapsed(time: Int): Boolean {
            val currentTime = System.currentTimeMillis()
            val interval = currentTime - lastCallTime
            val elapsed = interval >= time
            lastCallTime = currentTime
            return elapsed
        }

        /**
         * Each getter returns the stored array itself, not a copy.
         */
        public fun getNavAttrs(): IntArray {
            return navAttrs
        }

        public fun getGroupAttrs(): Array<IntArray> {
            return groupAttrs
        }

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
