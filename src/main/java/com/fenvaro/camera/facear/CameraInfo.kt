package com.fenvaro.camera.facear

import android.os.Build

class CameraInfo {
    companion object {

        // Device models on which face AR is not supported.
        private val blockedModels = arrayListOf("PBBM30", "LLD-AL20")

        fun getBlockedModels(): ArrayList<String> {
            return blockedModels
        }

        /**
         * Exact, case-sensitive match on Build.MODEL; any unlisted model counts as supported.
         */
        fun isSupported(): Boolean {
            return !getBlockedModels().contains(Build.MODEL)
        }


    }
}
