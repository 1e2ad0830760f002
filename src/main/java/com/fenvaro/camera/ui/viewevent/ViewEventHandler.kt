/*
 * Turns each ViewEvent from the camera screen into an action. Settings, gift and puzzle events
 * start activities. Album, capture, recording, gallery and editor events first ask
 * PermissionRequester for a permission set and do their work in its callbacks, mostly by updating
 * countdown and recording flags in CameraUiViewModel. The permission set depends on
 * viewModel.shutterMode, with Photo and Editor treated alike. recordingState and countDownTimer
 * are read once on entry, so the PickPhoto and PickVideo callbacks act on those snapshots even if
 * the values change while a prompt is open. Every event without its own branch goes straight to
 * onClickCallBack.
 */
package com.fenvaro.camera.ui.viewevent

import ads.AdCallback
import android.Manifest
import android.app.Activity
import android.content.Intent
import com.fenvaro.camera.core.HomeTab
import com.fenvaro.camera.core.PermissionRequester
import com.fenvaro.camera.core.R
import com.fenvaro.camera.core.RecordState
import com.fenvaro.camera.core.SettingsActivity
import com.fenvaro.camera.fa.puzzle.FaCameraCallbackUtils
import com.fenvaro.camera.adorn.utils.CameraUtils
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel
import com.fenvaro.photos.gallery.simple.GalleryLauncher
import com.fenvaro.promotion.ads.helper.AdsHelper
import media.GlideEngine
import net.fenvaro.android.xmlparser.gift.GiftWithGameActivity

/**
 * premiss runs every permission flow; onClickCallBack receives the events this class does not act
 * on itself, plus OpenAlbum after its request.
 */
class ViewEventHandler(
    private val viewModel: CameraUiViewModel,
    private val activity: Activity,
    private val premiss: PermissionRequester,
    private val onClickCallBack: (ViewEvent) -> Unit
) : EventHandler<ViewEvent>() {

    fun handle(event: ViewEvent) {
        // Snapshot taken before any prompt; a null timer value counts as off.
        val recordingState = viewModel.recordingState.value
        val isCountDownTimer = viewModel.countDownTimer.value ?: false
        when (event) {
            ViewEvent.OpenSettings -> {//Open Settings
                activity.startActivity(Intent(activity, SettingsActivity::class.java))
            }
            ViewEvent.OpenAlbum -> {
                // Photo and Editor tabs ask for storage permissions; every other tab asks for
                // camera permissions.
                val requestPermissions = if (viewModel.shutterMode.value == HomeTab.Photo || viewModel.shutterMode.value == HomeTab.Editor) {
                    CameraUtils.getStoragePermissions()
                } else {
                    CameraUtils.getCameraPermissions()
                }
                // The event is forwarded from the request callback, whose argument is ignored,
                // rather than at once.
                premiss.requestPermissions(requestPermissions, { onClickCallBack(event) })
            }

            ViewEvent.PickPhoto -> {
                val permissions1 = if (viewModel.shutterMode.value == HomeTab.Photo ||
                    viewModel.shutterMode.value == HomeTab.Editor
                ) {
                    CameraUtils.getCameraStoragePermissions()
                } else {
                    CameraUtils.getCameraPermissions()
                }
                // Toggle on the captured timer value: off starts the countdown, while on stops it,
                // turns camera volume off and resets the count to 0.
                premiss.requestPermissions(permissions1, { _ ->
                    if (!isCountDownTimer) {
                        viewModel.updateCountDownTimer(true)
                    } else {
                        viewModel.updateCountDownTimer(false)
                        viewModel.updateCameraVolume(false)
                        viewModel.updateCountDownTimerValue(0)
                    }
                })
            }

            ViewEvent.PickVideo -> {
                val permissions1 = if (viewModel.shutterMode.value == HomeTab.Photo ||
                    viewModel.shutterMode.value == HomeTab.Editor
                ) {
                    CameraUtils.getStoragePermissions()
                } else {
                    CameraUtils.getCameraPermissions()
                }
                premiss.requestPermissions(permissions1, {
                    // A running countdown is cancelled first, then the captured recording state
                    // picks the next step. For example, Idle with the timer on gives stop, reset
                    // to 0, then start again, and any non-Idle state sets the start-video flag
                    // instead.
                    if (isCountDownTimer) {
                        viewModel.updateCountDownTimer(false)
                        viewModel.updateCountDownTimerValue(0)
                    }
                    if (recordingState == RecordState.Idle) viewModel.updateCountDownTimer(true)
                    if (recordingState != RecordState.Idle) viewModel.updateStartVideo(true)
                })
            }

            ViewEvent.StartRecording -> {
                val permissions1 = if (viewModel.shutterMode.value == HomeTab.Photo ||
                    viewModel.shutterMode.value == HomeTab.Editor
                ) {
                    CameraUtils.getStoragePermissions()
                } else {
                    CameraUtils.getCameraPermissions()
                }
                premiss.requestPermissions(permissions1, {
                    // Unlike the branches above, state is read inside the callback, and nothing
                    // happens unless the recorder is Idle when it runs.
                    if (viewModel.recordingState.value == RecordState.Idle) {
                        val isCountDownTimer1 = viewModel.countDownTimer.value
                        // Same toggle as PickPhoto without the volume change.
                        if (!(isCountDownTimer1 ?: false)) viewModel.updateCountDownTimer(true)
                        else {
                            viewModel.updateCountDownTimer(false)
                            viewModel.updateCountDownTimerValue(0)
                        }
                    }
                })
            }

            is ViewEvent.OnStartGallery -> {
                // The second callback gets a success flag. On a false result, Android 10 and later
                // first request ACCESS_MEDIA_LOCATION, and older versions notify GalleryLauncher
                // directly.
                premiss.requestPermissions(CameraUtils.getCameraAudioPermissions(), { isSuccess ->
                    if (!isSuccess) {
                        if (CameraUtils.isAndroid10OrLater()) {
                            premiss.requestPermission(Manifest.permission.ACCESS_MEDIA_LOCATION, {
                                // Runs on grant and on deny alike.
                                GalleryLauncher.getOrCreateInstance().onPermissionGranted(activity.application)
                            })
                        } else GalleryLauncher.getOrCreateInstance().onPermissionGranted(activity.application)
                    }
                    // Reached whatever isSuccess was; the gallery opens only when a Uri was
                    // supplied.
                    val uri = event.url
                    if (uri != null) {
                        GlideEngine.openGallery(
                            activity, uri,
                            CameraUtils.getCameraDirPath(), true
                        )
                    }
                }, {
                    // The third callback shows a message dialog with this string.
                    val message = activity.getString(R.string.msgs_cant_create_console)
                    CameraUtils.showMessageDialog(message, false, activity)
                })

            }

            is ViewEvent.OpenGift -> {
                activity.startActivity(
                    Intent(
                        activity,
                        GiftWithGameActivity::class.java
                    )
                )
            }

            is ViewEvent.OnEditorClicked -> {
                // successListener runs in every path of this callback, after an extra
                // ACCESS_MEDIA_LOCATION request only when the result is false on Android 10 or
                // later.
                premiss.requestPermissions(CameraUtils.getCameraAudioPermissions(), { isSuccess ->
                    if (!isSuccess && CameraUtils.isAndroid10OrLater()) {
                        premiss.requestPermission(Manifest.permission.ACCESS_MEDIA_LOCATION, {
                                // Runs on grant and on deny alike.
                                event.successListener()
                            })
                    } else {
                        event.successListener()
                    }
                }, {
                    // The third callback sends the user to the app's settings screen instead.
                    CameraUtils.openAppSettings(activity)
                })
            }

            ViewEvent.OpenPuzzle -> {
                // Nothing is launched unless both the proxy and its proxyClass are non-null.
                val proxy = FaCameraCallbackUtils.createProxy()
                if (null != proxy) {
                    val proxyClass = proxy.callbackProxy.proxyClass
                    if (proxyClass != null) {
                        val adManager = AdsHelper.getInstance(activity.application)
                        // When showAd returns true, starting the activity is left to onAdClosed;
                        // the check below covers false.
                        val showed =
                            adManager.showAd(activity, "", object : AdCallback {
                                override fun onAdShown() {}
                                override fun onAdClosed() {
                                    // The cast throws ClassCastException if proxyClass is not a
                                    // Class.
                                    activity.startActivity(Intent(activity, proxyClass as Class<*>))
                                }
                            })
                        // Launch directly when no ad was shown
                        if (!showed) activity.startActivity(Intent(activity, proxyClass as Class<*>))
                    }
                }
            }

            else -> onClickCallBack(event)
        }
    }
}
