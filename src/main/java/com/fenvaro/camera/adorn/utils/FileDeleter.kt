package com.fenvaro.camera.adorn.utils

import java.io.File
import java.io.IOException

object FileDeleter {
    /** Deletes [file], or a folder with everything in it; a missing file is no error. */
    @JvmStatic
    @Throws(IOException::class)
    fun delete(file: File) {
        if (file.exists() && !file.deleteRecursively()) {
            throw IOException("Cannot delete ${file.path}")
        }
    }
}
