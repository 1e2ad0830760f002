/*
 * Enum with two constants, FrontType and BackType, with no data or behavior attached.
 */
package com.fenvaro.camera.ui

enum class LensFacing {
    FrontType,
    BackType
}
