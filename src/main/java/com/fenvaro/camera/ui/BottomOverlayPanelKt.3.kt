package com.fenvaro.camera.ui

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import com.fenvaro.camera.fa.data.AdornGroup
import com.fenvaro.photos.selrolia.LutFilter
import com.fenvaro.photos.selrolia.LutFilterGroup

// Helpers that read Compose State values into plain values for the bottom overlay panel.

private fun unwrapInt(state: State<Int>): Int {
    return state.value
}

private fun unwrapFilterSelection(state: State<AdornSelection?>): AdornSelection? {
    return state.value
}

private fun unwrapItemSelection(state: State<AdornItemSelection?>): AdornItemSelection? {
    return state.value
}

private fun unwrapPendingItem(state: State<AdornItemSelection?>): AdornItemSelection? {
    return state.value
}

private fun unwrapFilterSelectionValue(it: State<AdornSelection?>): AdornSelection? {
    return it.value
}

private fun unwrapCurrentSelection(it: State<AdornSelection?>): AdornSelection? {
    return it.value
}

private fun unwrapBoolean(it: State<Boolean>): Boolean {
    return it.value
}

private fun unwrapAdornGroups(it: State<List<AdornGroup>?>): List<AdornGroup>? {
    return it.value
}

private fun unwrapDimension(it: State<Dp>): Dp {
    return it.value
}

private fun unwrapItemRef(it: State<AdornItemRef?>): AdornItemRef? {
    return it.value
}

/**
 * The boxed Float may be null, and null is returned as is rather than replaced with a default.
 */
private fun unwrapFloatObject(it: State<Float?>): Float? {
    return it.value
}

private fun unwrapFlag(it: State<Boolean>): Boolean {
    return it.value
}

private fun unwrapColorLong(it: State<Color>): Color {
    return it.value
}

private fun unwrapAdornGroupList(it: State<List<AdornGroup>>): List<AdornGroup> {
    return it.value
}

private fun unwrapFloatValue(it: State<Float?>): Float? {
    return it.value
}

private fun unwrapDimensionValue(it: State<Dp>): Dp {
    return it.value
}

private fun unwrapLutFilterGroups(it: State<List<LutFilterGroup>>): List<LutFilterGroup> {
    return it.value
}

private fun unwrapLutFilter(it: State<LutFilter?>): LutFilter? {
    return it.value
}

private fun unwrapFlagValue(it: State<Boolean>): Boolean {
    return it.value
}


/**
 * Each reader returns the value at the moment of the call. Reading it during composition makes the
 * caller recompose when the state changes. Outside composition it is a one-off read that later
 * changes never update.
 */
fun readCurrentSelection(state: State<AdornSelection?>): AdornSelection? = unwrapCurrentSelection(state)

fun readFilterSelection(state: State<AdornSelection?>): AdornSelection? = unwrapFilterSelection(state)

/**
 * A null list is passed through as null, not turned into an empty list, so callers can tell "no
 * groups" apart from an empty result.
 */
fun readAdornGroups(state: State<List<AdornGroup>?>): List<AdornGroup>? = unwrapAdornGroups(state)

fun readLutFilterGroups(state: State<List<LutFilterGroup>>): List<LutFilterGroup> =
    unwrapLutFilterGroups(state)

/**
 * Null passes through unchanged. Callers must handle the absent case themselves.
 */
fun readLutFilter(state: State<LutFilter?>): LutFilter? = unwrapLutFilter(state)

fun readFlag(state: State<Boolean>): Boolean = unwrapFlagValue(state)
