/*
 * Lists the states of focusing: idle, in progress, succeeded or failed.
 */
package com.fenvaro.camera.ui

enum class FocusState { Idle, Focusing, Success, Failed }
