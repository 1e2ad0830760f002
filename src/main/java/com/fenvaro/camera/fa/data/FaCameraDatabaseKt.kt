/*
 * Exposes the camera database as an extension property on any Context; a single top-level delegate
 * backs it, so every Context gets the same database.
 */
package com.fenvaro.camera.fa.data

import android.content.Context
import kotlin.properties.ReadOnlyProperty

val Context.faCameraDb: FaCameraDatabase by createCameraDatabaseDelegate()

fun createCameraDatabaseDelegate(): ReadOnlyProperty<Context, FaCameraDatabase> {
    return FaCameraDatabaseDelegate()
}
