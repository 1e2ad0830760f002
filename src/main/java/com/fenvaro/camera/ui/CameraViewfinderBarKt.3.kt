package com.fenvaro.camera.ui

import androidx.compose.runtime.f2_2
import androidx.compose.runtime.v0_2
import com.fenvaro.camera.core.HomeTab
import com.fenvaro.lib.cameracompat.preferences.PreferenceGroup
import com.fenvaro.photos.selrolia.LutFilter
import com.fenvaro.photos.selrolia.LutFilterGroup

// Helpers that read compose state values.
private fun readModeValue(
    state: f2_2<HomeTab>,
): HomeTab = state.value

private fun readSelectedTab(
    state: f2_2<HomeTab>,
): HomeTab = state.value

/**
 * Unlike the other helpers, this returns the Long from calling u() on the held value, not the
 * value itself.
 */
private fun readLongValue(
    state: v0_2<z.f_2>,
): Long = state.value.u()

private fun readPreferenceGroupValue(
    state: f2_2<PreferenceGroup>,
): PreferenceGroup = state.value

private fun readPreferenceGroup(
    state: f2_2<PreferenceGroup>,
): PreferenceGroup = state.value

private fun readBooleanValue(
    state: f2_2<Boolean>,
): Boolean = state.value

private fun readFlagValue(
    state: f2_2<Boolean>,
): Boolean = state.value

private fun readItemValue(
    state: f2_2<BottomState>,
): BottomState = state.value

private fun readFilterGroups(
    state: f2_2<List<LutFilterGroup>>,
): List<LutFilterGroup> = state.value

private fun readLutFilter(
    state: f2_2<LutFilter>,
): LutFilter = state.value

private fun readFloatValue(
    state: f2_2<Float>,
): Float = state.value

private fun readIntValue(
    state: f2_2<Int>,
): Int = state.value

/**
 * Returns the stored callback without invoking it; the caller supplies the z.f_2 argument.
 */
private fun readCallbackValue(
    state: f2_2<pf.l_2<z.f_2, Unit>>,
): pf.l_2<z.f_2, Unit> = state.value

/**
 * Same body as readBooleanValue and readFlagValue, so all three give the same result for one
 * state.
 */
private fun readFlagValueAlt(
    state: f2_2<Boolean>,
): Boolean = state.value
