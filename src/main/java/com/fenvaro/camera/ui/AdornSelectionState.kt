/*
 * Holds an Adorn list inside Compose mutable state and exposes it read-only through the adorns
 * getter.
 */
package com.fenvaro.camera.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import com.fenvaro.camera.fa.data.Adorn

import java.util.ArrayList

class AdornSelectionState(adorns: ArrayList<Adorn>, needUpdate: Boolean) {

    private val adornsState: MutableState<ArrayList<Adorn>> = mutableStateOf(adorns)
    private val selectedState: MutableState<Boolean> = mutableStateOf(needUpdate)

    /**
     * Reads the state value on each access, so composables that read it are tracked for
     * recomposition.
     */
    val adorns: ArrayList<Adorn>
        get() = adornsState.value
}
