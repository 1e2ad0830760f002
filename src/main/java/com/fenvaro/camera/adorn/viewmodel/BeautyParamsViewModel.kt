/*
 * Holds one beauty strength per BeautyMode as LiveData, each starting at 0.4, plus a merged level
 * that mirrors the strength of the selected mode. The UI picks a mode with setOption and moves a
 * slider through applyLevel. applyLevel writes only the selected mode's level, or in Automatic
 * copies the value to all four face levels. The mediator reacts to level changes, gated by the
 * current mode, and to mode changes, which push that mode's stored level.
 */
package com.fenvaro.camera.adorn.viewmodel

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenvaro.camera.ui.BeautyMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 美颜等参数 ViewModel
 */
class BeautyParamsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Starts at Automatic, so unless another mode is set first, the applyLevel posted from init
     * lands on the automatic level.
     */
    private val option: MutableLiveData<BeautyMode> = MutableLiveData(BeautyMode.Automatic)

    var userAdjusted = false

    // 脸部瘦身
    private val faceSlimLevel = MutableLiveData<Float>(DEFAULT_VALUE)

    // 磨皮
    private val smoothLevel = MutableLiveData<Float>(DEFAULT_VALUE)

    // 大眼
    private val eyeMagnifyLevel = MutableLiveData<Float>(DEFAULT_VALUE)

    // 肤色
    private val skinColorLevel = MutableLiveData<Float>(DEFAULT_VALUE)

    // 自动调节
    private val automaticLevel = MutableLiveData<Float>(DEFAULT_VALUE)

    // 当前实时使用的原力度值
    private val mergedLevel = MediatorLiveData<Float>()

    /**
     * Has no value until setIsBeauty is first called, so observers get nothing before then.
     */
    private val enabled = MutableLiveData<Boolean>()

    val optionLiveData: LiveData<BeautyMode> = option
    val faceSlimLiveData: LiveData<Float> = faceSlimLevel
    val smoothLiveData: LiveData<Float> = smoothLevel
    val eyeMagnifyLiveData: LiveData<Float> = eyeMagnifyLevel
    val skinColorLiveData: LiveData<Float> = skinColorLevel
    val levelLiveData: LiveData<Float> = mergedLevel

    val enabledLiveData: LiveData<Boolean> = enabled

    /**
     * Neither applyLevel nor resetLevels touches the ruddy and sharpen levels, so they keep 0.4
     * for the life of this ViewModel.
     */
    private val ruddyLevel = MutableLiveData<Float>(DEFAULT_VALUE)

    private val sharpenLevel = MutableLiveData<Float>(DEFAULT_VALUE)

    /** The renderer's whitening follows the skin colour level. */
    fun getWhitenLevel(): LiveData<Float> = skinColorLevel

    fun getRuddyLevel(): LiveData<Float> = ruddyLevel

    fun getSharpenLevel(): LiveData<Float> = sharpenLevel

    init {

        // Each level source forwards its value only while its mode is selected, so editing another
        // mode's level never moves the merged level. MediatorLiveData listens to its sources only
        // while mergedLevel itself is observed.
        mergedLevel.addSource(faceSlimLiveData) {
            if (option.value == BeautyMode.FaceSlim) {
                mergedLevel.value = it
            }
        }
        mergedLevel.addSource(smoothLiveData) {
            if (option.value == BeautyMode.Smooth) {
                mergedLevel.value = it
            }
        }
        mergedLevel.addSource(eyeMagnifyLiveData) {
            if (option.value == BeautyMode.EyeMagnify) {
                mergedLevel.value = it
            }
        }
        mergedLevel.addSource(skinColorLiveData) {
            if (option.value == BeautyMode.SkinColor) {
                mergedLevel.value = it
            }
        }
        mergedLevel.addSource(automaticLevel) {
            if (option.value == BeautyMode.Automatic) {
                mergedLevel.value = it
            }
        }
        // A mode switch pushes that mode's stored level, so a slider bound to levelLiveData jumps
        // to the new mode's value. Modes other than the five listed leave the merged level
        // unchanged.
        mergedLevel.addSource(optionLiveData) {
            when (it) {
                BeautyMode.FaceSlim -> {
                    mergedLevel.value = faceSlimLevel.value
                }

                BeautyMode.Smooth -> {
                    mergedLevel.value = smoothLevel.value
                }

                BeautyMode.EyeMagnify -> {
                    mergedLevel.value = eyeMagnifyLevel.value
                }

                BeautyMode.SkinColor -> {
                    mergedLevel.value = skinColorLevel.value
                }

                BeautyMode.Automatic -> {
                    mergedLevel.value = automaticLevel.value
                }

                else -> {
                }
            }

        }
        // Posted to the main dispatcher, so it runs after construction and writes 0.4 into
        // whichever mode is selected by then; with Automatic that also sets the four face levels
        // to 0.4.
        viewModelScope.launch(Dispatchers.Main) { applyLevel(DEFAULT_VALUE) }
    }

    /**
     * The mode is kept, and the mediator re-emits 0.4 for it.
     */
    fun resetLevels() {
        faceSlimLevel.value = DEFAULT_VALUE
        smoothLevel.value = DEFAULT_VALUE
        eyeMagnifyLevel.value = DEFAULT_VALUE
        skinColorLevel.value = DEFAULT_VALUE
        automaticLevel.value = DEFAULT_VALUE
    }


    fun applyLevel(l: Float) {
        when (optionLiveData.value) {
            BeautyMode.FaceSlim -> {
                faceSlimLevel.value = l
            }

            BeautyMode.Smooth -> {
                smoothLevel.value = l
            }

            BeautyMode.EyeMagnify -> {
                eyeMagnifyLevel.value = l
            }

            BeautyMode.SkinColor -> {
                skinColorLevel.value = l
            }

            BeautyMode.Automatic -> {
                automaticLevel.value = l
                // The automatic slider drives all four face levels at once, scaled by 1.0, so 0.6
                // sets each to 0.6. Only automaticLevel reaches levelLiveData, because the other
                // sources are gated off in this mode.
                val realLevel = l * MAX_LIMIT_LEVEL
                faceSlimLevel.value = realLevel
                smoothLevel.value = realLevel
                eyeMagnifyLevel.value = realLevel
                skinColorLevel.value = realLevel
            }

            else -> {
            }
        }
    }


    /**
     * Each flag keeps only a level's hundredths: 0.4 gives 40, then 0.4, so true; 0.75 gives 75,
     * so false; 1.4 also gives true. The !! relies on each level holding a value, which the
     * initial 0.4 provides.
     */
    fun getOptionStates(): BeautyOptionState {
        return BeautyOptionState(
            (faceSlimLevel.value!! * 100 % 100).toInt() / 100f == 0.4f,
            (smoothLevel.value!! * 100 % 100).toInt() / 100f == 0.4f,
            (eyeMagnifyLevel.value!! * 100 % 100).toInt() / 100f == 0.4f,
            (skinColorLevel.value!! * 100 % 100).toInt() / 100f == 0.4f,
            (automaticLevel.value!! * 100 % 100).toInt() / 100f == 0.4f
        )
    }

    fun setOption(opt: BeautyMode) {
        option.value = opt
    }

    /** Picking Automatic again hands the levels back to the automatic one. */
    fun onAutomaticSelected() {
        userAdjusted = false
    }

    /** Whether beauty is applied: false while the compare button is held. */
    fun setIsBeauty(isBeauty: Boolean) {
        enabled.value = isBeauty
    }


    /**
     * The flags sit in Compose state with no setters, so a snapshot never changes; call
     * getOptionStates again for fresh values.
     */
    class BeautyOptionState(
        faceSlimState: Boolean,
        smoothState: Boolean,
        eyeMagnifyState: Boolean,
        skinColorState: Boolean,
        automaticState: Boolean
    ) {
        private val faceSlimState = mutableStateOf(faceSlimState)

        private val smoothState = mutableStateOf(smoothState)

        private val eyeMagnifyState = mutableStateOf(eyeMagnifyState)

        private val skinColorState = mutableStateOf(skinColorState)

        private val automaticState = mutableStateOf(automaticState)

        fun getFaceSlim(): Boolean {
            return faceSlimState.value
        }

        fun getSmooth(): Boolean {
            return smoothState.value
        }

        fun getEyeMagnify(): Boolean {
            return eyeMagnifyState.value
        }

        fun getSkinColor(): Boolean {
            return skinColorState.value
        }

        fun getAutomatic(): Boolean {
            return automaticState.value
        }
    }

    companion object {
        private const val DEFAULT_VALUE = 0.4f
        private const val MAX_LIMIT_LEVEL = 1.0f
    }
}
