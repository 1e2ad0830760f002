/*
 * Holds the camera screen's UI state as pairs of fields: a private or internal MutableLiveData
 * that this class writes, and a read-only LiveData view that observers read. Most update methods
 * launch on viewModelScope and set one value there, so each write happens on the main thread that
 * LiveData.setValue needs. applyCameraFlash sets the flash mode from saved preferences.
 * updatePreferenceGroup and initSupportedSizes pass work to the shared PictureSizeSettings on an
 * IO thread, and updatePreferenceGroup returns to the main thread with the loaded group.
 * loadPictureSizes reads the saved ratio synchronously and reports it through a
 * SizeChangeListener.
 */
package com.fenvaro.camera.adorn.viewmodel

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.startup.AppInitializer

import util.TextUtilsHelper
import com.fenvaro.camera.core.BluetoothPhase
import com.fenvaro.camera.core.HomeTab
import com.fenvaro.camera.core.RecordState
import com.fenvaro.camera.fa.data.Adorn
import com.fenvaro.camera.fa.prefs.PictureSizeSettings
import com.fenvaro.camera.fa.prefs.WrapPreferenceDataStore
import com.fenvaro.camera.fa.startup.PrefsDataStoreInitializer
import com.fenvaro.camera.ui.AdornSelection
import com.fenvaro.camera.ui.AdornSelectionState
import com.fenvaro.camera.ui.BottomState
import com.fenvaro.camera.ui.FlashState
import com.fenvaro.camera.ui.LensFacing
import com.fenvaro.camera.ui.viewevent.ViewEventHandler
import com.fenvaro.camera.adorn.utils.CameraUtils
import com.fenvaro.lib.cameracompat.CameraCapabilities
import com.fenvaro.lib.cameracompat.CameraSize
import com.fenvaro.lib.cameracompat.CooCamera
import com.fenvaro.lib.cameracompat.preferences.PreferenceGroup
import com.fenvaro.photos.selrolia.LutFilter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import androidx.compose.ui.unit.Dp

/**
 * Takes the Application because the preference store is obtained through AppInitializer while the
 * fields are initialized, before any method can run.
 */
class CameraUiViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Log tag, used only when applyCameraFlash finds the camera without parameters.
     */
    private val tag = "CameraUiViewModel"

    /**
     * -1 means no remembered preference resource, in which case updatePreferenceGroup uses the res
     * it is given.
     */
    private var lastPreferenceRes = -1
    /**
     * initializeComponent runs PrefsDataStoreInitializer only the first time and afterwards
     * returns its cached result, so every instance of this ViewModel gets the same data store; the
     * PictureSizeSettings built here is reused by updatePreferenceGroup and initSupportedSizes.
     */
    private val cameraPreferences = PictureSizeSettings(
        AppInitializer.getInstance(application)
            .initializeComponent(PrefsDataStoreInitializer::class.java),
        application
    )
    /**
     * Internal, so code in the same module can write it directly; such writes skip the launch used
     * by the update methods and must come from the main thread or go through postValue.
     */
    internal val preferenceGroupData = MutableLiveData<PreferenceGroup>()
    val preferenceGroup: LiveData<PreferenceGroup> = preferenceGroupData

    /**
     * No initial value: previewSize.value is null, and observers get nothing until
     * updatePreviewSize first runs.
     */
    private val previewSizeData = MutableLiveData<CameraSize>()
    val previewSize: LiveData<CameraSize> = previewSizeData

    /**
     * Starts in photo mode; updateShutterMode is the only method here that changes it.
     */
    private val shutterModeData = MutableLiveData<HomeTab>(HomeTab.Photo)
    val shutterMode: LiveData<HomeTab> = shutterModeData

    private val recordingStateData = MutableLiveData<RecordState>(RecordState.Idle)
    val recordingState: LiveData<RecordState> = recordingStateData

    private val menuStateData = MutableLiveData<BluetoothPhase>(BluetoothPhase.StartBt)
    val menuState: LiveData<BluetoothPhase> = menuStateData

    /**
     * The front and back flash states start alike apart from their lens facing; each is replaced
     * whole by updateFrontFlashType or updateBackFlashType.
     */
    private val frontFlashTypeData =
        MutableLiveData<FlashState>(FlashState(LensFacing.FrontType, 0, "0"))
    val frontFlashType: LiveData<FlashState> = frontFlashTypeData

    private val backFlashTypeData = MutableLiveData<FlashState>(FlashState(LensFacing.BackType, 0, "0"))
    val backFlashType: LiveData<FlashState> = backFlashTypeData

    private val recordingTimeData = MutableLiveData<Int>()
    val recordingTime: LiveData<Int> = recordingTimeData

    private val lutFilterData = MutableLiveData<LutFilter?>()
    val lutFilter: LiveData<LutFilter?> = lutFilterData

    private val clickSelectFilterData = MutableLiveData<Boolean>()
    val clickSelectFilter: LiveData<Boolean> = clickSelectFilterData

    private val adornData = MutableLiveData<Adorn?>()
    val adorn: LiveData<Adorn?> = adornData

    private val lutFilterSlideData = MutableLiveData<Float>()
    val lutFilterSlide: LiveData<Float> = lutFilterSlideData

    private val animateRecordValueData = MutableLiveData<Float>()
    val animateRecordValue: LiveData<Float> = animateRecordValueData

    private val recordCodecData = MutableLiveData<Boolean>()
    val recordCodec: LiveData<Boolean> = recordCodecData

    private val revertReadyData = MutableLiveData<Boolean>()
    val revertReady: LiveData<Boolean> = revertReadyData

    private val transformViewFinderYData = MutableLiveData<Int>()
    val transformViewFinderY: LiveData<Int> = transformViewFinderYData

    private val totalContinuePhotoData = MutableLiveData<Int>()
    val totalContinuePhoto: LiveData<Int> = totalContinuePhotoData

    private val countDownTimerData = MutableLiveData<Boolean>(false)
    val countDownTimer: LiveData<Boolean> = countDownTimerData

    private val countDownTimerValueData = MutableLiveData<Int>(0)
    val countDownTimerValue: LiveData<Int> = countDownTimerValueData

    private val cameraVolumeData = MutableLiveData<Boolean>()
    val cameraVolume: LiveData<Boolean> = cameraVolumeData

    private val camFinderTransData = MutableLiveData<Boolean>()
    val camFinderTrans: LiveData<Boolean> = camFinderTransData

    private val cameraTopMenuBaData = MutableLiveData<Boolean>()
    val cameraTopMenuBa: LiveData<Boolean> = cameraTopMenuBaData

    private val cameraLifeCycleData = MutableLiveData<Boolean>()
    val cameraLifeCycle: LiveData<Boolean> = cameraLifeCycleData

    private val cambottomTransPosData = MutableLiveData<Dp>()
    val cambottomTransPos: LiveData<Dp> = cambottomTransPosData

    private val cancelRecordData = MutableLiveData<Boolean>()
    val cancelRecord: LiveData<Boolean> = cancelRecordData

    private val sliderSizeData = MutableLiveData<Float>(0f)
    val sliderSize: LiveData<Float> = sliderSizeData

    /**
     * Internal with no initial value, so it reads as null until something in the module writes it,
     * under the same main-thread rule as preferenceGroupData.
     */
    internal val selectedIndexData = MutableLiveData<Int>()
    val selectedIndex: LiveData<Int> = selectedIndexData

    private val menuPopupData = MutableLiveData<Boolean>(false)
    val menuPopup: LiveData<Boolean> = menuPopupData

    private val bottomStateData = MutableLiveData<BottomState>(BottomState.Main)
    val bottomState: LiveData<BottomState> = bottomStateData

    private val touchScreenData = MutableLiveData<Boolean>()
    val touchScreen: LiveData<Boolean> = touchScreenData

    private val clickMenuData = MutableLiveData<Boolean>()
    val clickMenu: LiveData<Boolean> = clickMenuData

    private val clickMenuStringData = MutableLiveData<String>()
    val clickMenuString: LiveData<String> = clickMenuStringData

    /**
     * No method in this class writes it, so only direct writes from the module change it.
     */
    internal val timerSecondsData = MutableLiveData<Int>()
    val timerSeconds: LiveData<Int> = timerSecondsData

    private val captureOrVideoFinishData = MutableLiveData<Boolean>()
    val captureOrVideoFinish: LiveData<Boolean> = captureOrVideoFinishData

    private val startVideoData = MutableLiveData<Boolean>()
    val startVideo: LiveData<Boolean> = startVideoData

    private val startRadioData = MutableLiveData<Boolean>(false)
    val startRadio: LiveData<Boolean> = startRadioData

    /**
     * Reachable two ways: by direct write, or through updateChangePreview, which sets it inside a
     * main-thread launch.
     */
    internal val changePreviewData = MutableLiveData<Boolean>(false)
    val changePreview: LiveData<Boolean> = changePreviewData

    private val clickLayoutData = MutableLiveData<Boolean>(false)
    val clickLayout: LiveData<Boolean> = clickLayoutData

    private val pageStateData = MutableLiveData<BottomState>(BottomState.Main)
    val pageState: LiveData<BottomState> = pageStateData

    private val selectedAdornData = MutableLiveData<AdornSelection>(AdornSelection())
    val selectedAdorn: LiveData<AdornSelection> = selectedAdornData

    private val naviBarHeightData = MutableLiveData<Int>(0)
    val naviBarHeight: LiveData<Int> = naviBarHeightData

    /**
     * Starts with an empty list and false, so observers never see null before the first selection
     * arrives.
     */
    private val selectedDeleteLocalAdornsData =
        MutableLiveData<AdornSelectionState>(AdornSelectionState(ArrayList(), false))
    val selectedDeleteLocalAdorns: LiveData<AdornSelectionState> = selectedDeleteLocalAdornsData

    private val showDeleteAdornData = MutableLiveData<Boolean>(false)
    val showDeleteAdorn: LiveData<Boolean> = showDeleteAdornData

    private val viewEventData = MutableLiveData<ViewEventHandler?>()
    val viewEvent: LiveData<ViewEventHandler?> = viewEventData

    private val exposureCompensationData = MutableLiveData<Int>(0)
    val exposureCompensation: LiveData<Int> = exposureCompensationData

    private val recoverFilterSlideData = MutableLiveData<Float>(0f)
    val recoverFilterSlide: LiveData<Float> = recoverFilterSlideData

    private val longPressData = MutableLiveData<Boolean>(false)
    val longPress: LiveData<Boolean> = longPressData

    private val openPermissionData = MutableLiveData<Boolean>(false)
    val openPermission: LiveData<Boolean> = openPermissionData

    fun applyCameraFlash(
        cameraCapabilities: CameraCapabilities?,
        cooCamera: CooCamera?,
        prefsDataStore: WrapPreferenceDataStore?,
        cameraId: Int?
    ) {
        // Any null argument ends the call silently, with no flash change and no log entry.
        cooCamera ?: return
        cameraCapabilities ?: return
        prefsDataStore ?: return
        cameraId ?: return

        // hasFlash only decides whether a mode is written; the saved preference is read either
        // way.
        val hasFlash = TextUtilsHelper.supportsFlash(cameraCapabilities)
        // -1 by default, 4 when camera 0 has a saved flash mode containing "1"
        var flashState = -1

        // Only camera 0 consults the saved mode; for any other id flashState stays -1, whatever is
        // stored.
        if (cameraId == 0) {
            val flashMode = prefsDataStore.getString("pref_camera_flash_mode_key", "0")
            // The test is contains, not equality: a stored "0" leaves -1, while "1" or any string
            // holding a 1, such as "10", gives 4. A null result fails the == true check and counts
            // as no match.
            if (flashMode?.contains("1") == true) flashState = 4
        }
        // The parameters are read, changed and then written back with applyParameters, the step
        // that hands the change to cooCamera.
        val parameters = cooCamera.cameraParameters
        if (parameters != null) {
            if (hasFlash) {
                // flashModeFromOrdinal turns the number into the mode passed to setFlashMode;
                // without flash support neither step runs.
                parameters.setFlashMode(CameraUtils.flashModeFromOrdinal(flashState))
                cooCamera.applyParameters(parameters)
            }
        } else {
            // Null parameters are only logged; the method returns normally and the caller is not
            // told.
            Log.e(tag, "cooCamera cameraParameters  == null ")
        }
    }

    fun updateNaviBarHeight(height: Int) {
        // viewModelScope runs on the immediate main dispatcher, which setValue requires. Called
        // from the main thread, the body runs at once; called from another thread, it is queued
        // there. The same pattern serves every simple update method below.
        viewModelScope.launch {
            naviBarHeightData.setValue(height)
        }
    }

    fun updateOpenPermission(openPermission: Boolean) {
        viewModelScope.launch {
            openPermissionData.setValue(openPermission)
        }
    }

    fun updatePreferenceGroup(
        res: Int,
        cameraId: Int,
        cameraCapabilities: CameraCapabilities?,
        cooCamera: CooCamera?,
        prefsDataStore: WrapPreferenceDataStore?
    ) {
        // A null capabilities, camera or store ends the call before any background work starts.
        cameraCapabilities ?: return
        cooCamera ?: return
        prefsDataStore ?: return

        // This CoroutineScope on Dispatchers.IO is not tied to viewModelScope, so the load keeps
        // running after the ViewModel is cleared, and overlapping calls do not cancel one another.
        CoroutineScope(Dispatchers.IO).launch {
            // With lastPreferenceRes at -1 the given res is used; any other value overrides res.
            // For example, res 5 with lastPreferenceRes -1 loads resource 5.
            val preferenceRes = if (lastPreferenceRes != -1) lastPreferenceRes else res
            // getPreferenceGroup runs here on the IO thread, keeping its work off the main thread.
            val preferenceGroup = cameraPreferences.getPreferenceGroup(
                preferenceRes, cameraId, cameraCapabilities
            )
            // The loaded group is passed on only after switching to the main dispatcher, so the
            // code receiving it runs on the main thread.
            withContext(Dispatchers.Main) {
                PreferenceGroupUpdateCoroutine(preferenceGroup, cameraCapabilities, cameraId)
            }
        }
    }

    fun updateRecordCodec(codec: Boolean) {
        viewModelScope.launch {
            recordCodecData.setValue(codec)
        }
    }

    fun updateRecordingState(recordState: RecordState) {
        viewModelScope.launch {
            recordingStateData.setValue(recordState)
        }
    }

    /**
     * Alias that returns the same recordingState LiveData.
     */
    fun recordState(): LiveData<RecordState> = recordingState

    /**
     * Delegates to updateRecordingState, so it also sets the value inside a main-thread launch
     * rather than at once.
     */
    fun setRecordState(recordState: RecordState) = updateRecordingState(recordState)

    fun updateRecoverFilterSlide(progress: Float) {
        viewModelScope.launch {
            recoverFilterSlideData.setValue(progress)
        }
    }

    fun updateRevertReady(isReady: Boolean) {
        viewModelScope.launch {
            revertReadyData.setValue(isReady)
        }
    }

    fun updateSelectedAdorn(adornSelection: AdornSelection) {
        viewModelScope.launch {
            selectedAdornData.setValue(adornSelection)
        }
    }

    fun updateSelectedDeleteLocalAdorns(adornSelection: AdornSelectionState) {
        viewModelScope.launch {
            selectedDeleteLocalAdornsData.setValue(adornSelection)
        }
    }

    fun updateShowDeleteAdorn(show: Boolean) {
        viewModelScope.launch {
            showDeleteAdornData.setValue(show)
        }
    }

    fun updateShutterMode(shutterMode: HomeTab) {
        viewModelScope.launch {
            shutterModeData.setValue(shutterMode)
        }
    }

    fun updateStartRadio(startRadio: Boolean) {
        viewModelScope.launch {
            startRadioData.setValue(startRadio)
        }
    }

    fun updateStartVideo(startVideo: Boolean) {
        viewModelScope.launch {
            startVideoData.setValue(startVideo)
        }
    }

    fun updateTotalOfContinuePhoto(total: Int) {
        viewModelScope.launch {
            totalContinuePhotoData.setValue(total)
        }
    }

    fun updateTouchScreen(touchScreen: Boolean) {
        viewModelScope.launch {
            touchScreenData.setValue(touchScreen)
        }
    }

    fun updateTransformViewFinderY(transformViewFinderY: Int) {
        viewModelScope.launch {
            transformViewFinderYData.setValue(transformViewFinderY)
        }
    }

    fun updateChangePreview(changePreview: Boolean) {
        viewModelScope.launch {
            changePreviewData.setValue(changePreview)
        }
    }

    fun updateSliderSize(size: Float) {
        viewModelScope.launch {
            sliderSizeData.setValue(size)
        }
    }

    /**
     * Sets the value inside a launch rather than calling LiveData.postValue. An observer that is
     * active at each set receives every event. An inactive one sees only the latest event once it
     * becomes active, and a new observer also gets that stored event.
     */
    fun postViewEvent(event: ViewEventHandler) {
        viewModelScope.launch {
            viewEventData.setValue(event)
        }
    }

    /**
     * Null capabilities return at once. applyDefaultSizes runs in its own IO scope with no
     * callback and no LiveData update, so callers have nothing to wait on.
     */
    fun initSupportedSizes(cameraId: Int, cameraCapabilities: CameraCapabilities?) {
        cameraCapabilities ?: return
        CoroutineScope(Dispatchers.IO).launch {
            cameraPreferences.applyDefaultSizes(cameraId, cameraCapabilities)
        }
    }

    /**
     * A new CameraSize is built on each call and published as given; width and height are neither
     * checked nor swapped.
     */
    fun updatePreviewSize(width: Int, height: Int) {
        viewModelScope.launch {
            previewSizeData.setValue(CameraSize(width, height))
        }
    }

    fun updateRecordingTime(seconds: Int) {
        viewModelScope.launch {
            recordingTimeData.setValue(seconds)
        }
    }

    /**
     * Null is accepted and published as null.
     */
    fun updateAdorn(adorn: Adorn?) {
        viewModelScope.launch {
            adornData.setValue(adorn)
        }
    }

    fun updateAnimateRecordValue(value: Float) {
        viewModelScope.launch {
            animateRecordValueData.setValue(value)
        }
    }

    fun updateBackFlashType(flashType: FlashState) {
        viewModelScope.launch {
            backFlashTypeData.setValue(flashType)
        }
    }

    fun updateBottomState(state: BottomState) {
        viewModelScope.launch {
            bottomStateData.setValue(state)
        }
    }

    fun updateCamFinderTrans(transToLeft: Boolean) {
        viewModelScope.launch {
            camFinderTransData.setValue(transToLeft)
        }
    }

    /**
     * The raw float is wrapped in a Dp before it is published, so observers receive a Dp,
     * not the float.
     */
    fun updateCambottomTransPos(value: Float) {
        viewModelScope.launch {
            cambottomTransPosData.setValue(Dp(value))
        }
    }

    fun updateCameraLifeCycle(cameraPause: Boolean) {
        viewModelScope.launch {
            cameraLifeCycleData.setValue(cameraPause)
        }
    }

    fun updateCameraTopMenuBa(cameraTopMenuBa: Boolean) {
        viewModelScope.launch {
            cameraTopMenuBaData.setValue(cameraTopMenuBa)
        }
    }

    fun updateCameraVolume(cameraVolume: Boolean) {
        viewModelScope.launch {
            cameraVolumeData.setValue(cameraVolume)
        }
    }

    fun updateCancelRecord(cancel: Boolean) {
        viewModelScope.launch {
            cancelRecordData.setValue(cancel)
        }
    }

    fun updateCaptureOrVideoFinish(finish: Boolean) {
        viewModelScope.launch {
            captureOrVideoFinishData.setValue(finish)
        }
    }

    fun updateClickLayout(clickLayout: Boolean) {
        viewModelScope.launch {
            clickLayoutData.setValue(clickLayout)
        }
    }

    fun updateClickMenu(clickMenu: Boolean) {
        viewModelScope.launch {
            clickMenuData.setValue(clickMenu)
        }
    }

    fun updateClickMenuString(string: String) {
        viewModelScope.launch {
            clickMenuStringData.setValue(string)
        }
    }

    fun updateClickSelectFilter(select: Boolean) {
        viewModelScope.launch {
            clickSelectFilterData.setValue(select)
        }
    }

    fun updateCountDownTimer(countDownTimer: Boolean) {
        viewModelScope.launch {
            countDownTimerData.setValue(countDownTimer)
        }
    }

    fun updateCountDownTimerValue(value: Int) {
        viewModelScope.launch {
            countDownTimerValueData.setValue(value)
        }
    }

    fun updateExposureCompensation(value: Int) {
        viewModelScope.launch {
            exposureCompensationData.setValue(value)
        }
    }

    fun updateFrontFlashType(flashType: FlashState) {
        viewModelScope.launch {
            frontFlashTypeData.setValue(flashType)
        }
    }

    fun updateLongPress(longPress: Boolean) {
        viewModelScope.launch {
            longPressData.setValue(longPress)
        }
    }

    /**
     * A null filter is published as null.
     */
    fun updateLutFilter(filter: LutFilter?) {
        viewModelScope.launch {
            lutFilterData.setValue(filter)
        }
    }

    fun updateLutFilterSlide(value: Float) {
        viewModelScope.launch {
            lutFilterSlideData.setValue(value)
        }
    }

    /**
     * menuStateData backs menuState, and this is its only writer in the class.
     */
    fun updateMenuClick(menuClick: BluetoothPhase) {
        viewModelScope.launch {
            menuStateData.setValue(menuClick)
        }
    }

    fun updateMenuPopup(menuPopup: Boolean) {
        viewModelScope.launch {
            menuPopupData.setValue(menuPopup)
        }
    }

    private val cameraSwitchingData = MutableLiveData<Boolean>(false)

    /** True while the camera switches lenses; the camera screen covers the viewfinder meanwhile. */
    val cameraSwitching: LiveData<Boolean> = cameraSwitchingData

    private val switchAnimationData = MutableLiveData<Boolean>(false)
    val switchAnimation: LiveData<Boolean> = switchAnimationData

    private val brightnessDisplayData = MutableLiveData<Boolean>(false)

    /** True while the viewfinder shows its brightness slider. */
    val brightnessDisplay: LiveData<Boolean> = brightnessDisplayData

    private val brightnessStepsData = MutableLiveData<Int>(0)

    /** How many exposure steps the brightness slider's track is split into. */
    val brightnessSteps: LiveData<Int> = brightnessStepsData

    private val recordSegmentCountData = MutableLiveData<Int>(0)
    val recordSegmentCount: LiveData<Int> = recordSegmentCountData

    /**
     * Assigning the value property is the same as setValue; the launch gives the same main-thread
     * guarantee as the other update methods.
     */
    fun setCameraSwitching(switching: Boolean) {
        viewModelScope.launch {
            cameraSwitchingData.value = switching
        }
    }

    fun setSwitchAnimation(animate: Boolean) {
        viewModelScope.launch {
            switchAnimationData.value = animate
        }
    }

    fun updateBrightnessDisplay(display: Boolean) {
        viewModelScope.launch {
            brightnessDisplayData.value = display
        }
    }

    /**
     * The step count is stored as given; zero, which is also the starting value, and negative
     * numbers are not rejected.
     */
    fun updateBrightnessSteps(steps: Int) {
        viewModelScope.launch {
            brightnessStepsData.value = steps
        }
    }

    fun updateRecordSegmentCount(count: Int) {
        viewModelScope.launch {
            recordSegmentCountData.value = count
        }
    }

    /** Receives the sizes chosen for the opened camera. */
    interface SizeChangeListener {
        fun onPreviewSizeChanged(size: CameraSize)
        /**
         * loadPictureSizes calls this first with the stored string, then onPreviewSizeChanged with
         * the size parsed from it.
         */
        fun onRatioChanged(ratio: String)
    }

    /**
     * No initial value, so cameraState.value is null until updateCameraState runs, unlike
     * keepRecording and zoomValue, which start at false and 0.
     */
    private val cameraStateData = MutableLiveData<Boolean>()
    val cameraState: LiveData<Boolean> = cameraStateData

    private val keepRecordingData = MutableLiveData<Boolean>(false)
    val keepRecording: LiveData<Boolean> = keepRecordingData

    private val zoomValueData = MutableLiveData<Int>(0)
    val zoomValue: LiveData<Int> = zoomValueData

    fun updateCameraState(enabled: Boolean) {
        viewModelScope.launch {
            cameraStateData.value = enabled
        }
    }

    fun updateKeepRecording(keep: Boolean) {
        viewModelScope.launch {
            keepRecordingData.value = keep
        }
    }

    fun updateZoomValue(value: Int) {
        viewModelScope.launch {
            zoomValueData.value = value
        }
    }

    /**
     * Stores the supported sizes of [cameraId] and reports its saved picture ratio, first as the
     * ratio, then as the preview size.
     */
    fun loadPictureSizes(cameraId: Int, store: WrapPreferenceDataStore?, listener: SizeChangeListener) {
        // buildKey combines cameraId with the ratio key, so each camera keeps its own saved ratio.
        // A null store makes ratio null here.
        val ratio = store?.getString(PictureSizeSettings.buildKey(cameraId, "pref_camera_picture_ratio_key"), null)
        // A null or empty value, or one without an "x", ends the call with neither callback:
        // "1920x1080" passes, while "16:9" returns quietly.
        if (ratio.isNullOrEmpty() || !ratio.contains("x")) return
        // The ratio is reported before the preview size, so a listener that reacts to both sees
        // the ratio first.
        listener.onRatioChanged(ratio)
        listener.onPreviewSizeChanged(PictureSizeSettings.parseSize(ratio))
    }
}
