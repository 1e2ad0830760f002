/*
 * Shows a details dialog for one media item: name, time, size, path and, depending on the item's
 * type, resolution, camera EXIF data or video duration, plus an address when one is set.
 * newInstance stores the item under "media_item", and onCreateView binds the row views. onStart
 * sizes and centres the window, and onViewCreated reads the item back and fills the rows. Optional
 * rows are switched through their LinearLayout's visibility, so a row the code never touches keeps
 * the visibility set in dialog_media_info.
 */
package app.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.DialogFragment
import app.gallery.util.ExifSupportChecker
import app.gallery.util.TimeFormatter
import app.util.UiUtils
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.R
import java.io.File
import java.io.IOException

class MediaInfoFragment : DialogFragment() {
    companion object {
        /**
         * Without the "media_item" argument, onViewCreated returns early and every row stays as
         * inflated.
         */
        fun newInstance(mediaItem: MediaItem): MediaInfoFragment {
            val fragment = MediaInfoFragment()
            val argument = Bundle()
            argument.putParcelable("media_item", mediaItem)
            fragment.arguments = argument
            return fragment
        }
    }

    private lateinit var nameView: AppCompatTextView
    private lateinit var timeView: AppCompatTextView
    private lateinit var locationView: AppCompatTextView
    private lateinit var resolutionView: AppCompatTextView
    private lateinit var sizeView: AppCompatTextView
    private lateinit var pathView: AppCompatTextView
    private lateinit var deviceView: AppCompatTextView
    private lateinit var focalLengthView: AppCompatTextView
    private lateinit var apertureView: AppCompatTextView
    private lateinit var durationView: AppCompatTextView

    private lateinit var resolutionLayout: LinearLayout
    private lateinit var deviceLayout: LinearLayout
    private lateinit var locationLayout: LinearLayout
    private lateinit var focalLengthLayout: LinearLayout
    private lateinit var apertureLayout: LinearLayout
    private lateinit var durationLayout: LinearLayout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Each lateinit view is assigned here, and onViewCreated reads them after this method
        // returns.
        val view = View.inflate(context, R.layout.dialog_media_info, container)
        nameView = view.findViewById(R.id.name)
        timeView = view.findViewById(R.id.time)
        locationView = view.findViewById(R.id.location)
        resolutionView = view.findViewById(R.id.resolution)
        durationView = view.findViewById(R.id.duration)
        sizeView = view.findViewById(R.id.size)
        pathView = view.findViewById(R.id.path)
        deviceView = view.findViewById(R.id.device)
        focalLengthView = view.findViewById(R.id.focal_length)
        apertureView = view.findViewById(R.id.aperture)

        resolutionLayout = view.findViewById(R.id.resolution_layout)
        deviceLayout = view.findViewById(R.id.device_layout)
        locationLayout = view.findViewById(R.id.location_layout)
        focalLengthLayout = view.findViewById(R.id.focal_length_layout)
        apertureLayout = view.findViewById(R.id.aperture_layout)
        durationLayout = view.findViewById(R.id.duration_layout)
        return view
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setGravity(Gravity.CENTER)
        context?.let {
            // Width and height come from fixed dimension resources, not from the content. This
            // step is skipped when there is no context.
            dialog?.window?.setLayout(
                it.resources.getDimensionPixelSize(R.dimen.media_info_dialog_width),
                it.resources.getDimensionPixelSize(R.dimen.media_info_dialog_height)
            )
        }
        // Resource id 0 clears the decor view's background. Together with the transparent window
        // background set in onViewCreated, only the layout's own background shows.
        dialog?.window?.decorView?.setBackgroundResource(0)

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        (arguments ?: return).getParcelable<MediaItem>("media_item")?.let {
            // A null filePath ends setup and leaves the rows as inflated.
            val path = it.filePath ?: return
            val file = File(path)
            // For a file no longer on disk, the dialog shows a toast and closes. With no context
            // it stays open, and either way nothing is filled.
            if (!file.exists()) {
                context?.let { ctx ->
                    Toast.makeText(ctx, R.string.file_not_exist, Toast.LENGTH_SHORT).show()
                    dismiss()
                }
                return
            }
            // 文件名称
            nameView.text = file.name
            // 时间
            timeView.text = TimeFormatter.formatDateTime(it.getTimestamp());
            if (it is ImageItem) {
                // 分辨率
                if (it.width != 0 && it.height != 0) {
                    resolutionView.text = "${it.width} x ${it.height}"
                } else {
                    resolutionLayout.visibility = View.GONE
                }
                // EXIF
                if (ExifSupportChecker.isExifSupported(it.mimeType)) try {
                    val exifInterface = ExifInterface(path)
                    // 设备信息
                    val make = exifInterface.getAttribute(ExifInterface.TAG_MAKE)
                    val model = exifInterface.getAttribute(ExifInterface.TAG_MODEL)
                    // Both values are required: make X and model Y display as "X Y".
                    if (make != null && model != null) {
                        deviceLayout.visibility = View.VISIBLE
                        deviceView.text = "$make $model"
                    }
                    // 焦距
                    val focalLength =
                        exifInterface.getAttributeDouble(ExifInterface.TAG_FOCAL_LENGTH, 0.0)
                    // The 0.0 default stands for a missing tag, so a stored 0 is hidden too; a
                    // value of 4.25 displays as "4.25mm".
                    if (focalLength != 0.0) {
                        focalLengthLayout.visibility = View.VISIBLE
                        focalLengthView.text = "${focalLength}mm"
                    }
                    // 光圈
                    val fNumber = exifInterface.getAttribute(ExifInterface.TAG_F_NUMBER)
                    if (fNumber != null) {
                        apertureLayout.visibility = View.VISIBLE
                        // The tag string is shown as returned, so "1.8" displays as "f/1.8".
                        apertureView.text = "f/$fNumber"
                    }
                } catch (e: IOException) {
                    // Unreadable EXIF data leaves the EXIF rows hidden.
                }
            } else if (it is VideoItem) {
                // 分辨率
                if (it.resolution != null) {
                    // A non-null resolution takes priority over width and height and is shown
                    // through toString(). Unlike the image branch, this branch sets the row
                    // visible explicitly.
                    resolutionView.text = it.resolution.toString()
                    resolutionLayout.visibility = View.VISIBLE
                } else if (it.width != 0 && it.height != 0) {
                    resolutionView.text = "${it.width} x ${it.height}"
                    resolutionLayout.visibility = View.VISIBLE
                } else {
                    resolutionLayout.visibility = View.GONE
                }
                // 时长
                durationLayout.visibility = View.VISIBLE
                // Videos always show the duration row, whatever the duration value.
                durationView.text = TimeFormatter.formatDuration(it.duration)
            }
            // 大小
            var size = it.size
            // A negative size is replaced by the length of the file at path, not filePath;
            // File.length() gives 0 if that file is missing. A size of zero is kept.
            if (size < 0 && it.path != null) {
                size = File(it.path!!).length()
            }
            sizeView.text = UiUtils.formatFileSize(size)
            // 路径
            if (it.isPrivate) {
                // Private items show a fixed placeholder string instead of their path.
                pathView.text = getString(R.string.hidden_path)
            } else {
                pathView.text = it.path
            }
            // 位置信息
            if (it.address != null) {
                // The check is on address, but the text is built from four other fields. Each one
                // after thoroughfare is prefixed with ", ", so thoroughfare A, locality B, no
                // admin and country C give "A, B, C".
                val locationBuilder = StringBuilder()
                it.thoroughfare?.let { location ->
                    locationBuilder.append(location)
                }
                it.locality?.let { location ->
                    locationBuilder.append(", ").append(location)
                }
                it.admin?.let { location ->
                    locationBuilder.append(", ").append(location)
                }
                it.countryName?.let { location ->
                    locationBuilder.append(", ").append(location)
                }
                locationLayout.visibility = View.VISIBLE
                locationView.text = locationBuilder.toString()
            }
        }
    }
}
