/*
 * Names the four Bluetooth phases the camera code can be in.
 */
package com.fenvaro.camera.core

enum class BluetoothPhase { DefaultBt, FlashBt, NeedChangePreBt, StartBt }
