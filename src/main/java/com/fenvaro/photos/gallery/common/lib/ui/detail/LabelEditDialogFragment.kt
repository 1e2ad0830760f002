/*
 * Shows a full-width dialog pinned to the bottom of the screen for editing a media item's label.
 * newInstance stores the item under "args-items", and onCreate reads it back. onViewCreated fills
 * the input with any existing label and raises the keyboard. Save trims the text, stores it
 * through GalleryViewModel.addLabel and reports it to the listener set by setListener, while
 * cancel only closes the dialog.
 */
package com.fenvaro.photos.gallery.common.lib.ui.detail

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import com.fenvaro.photos.gallery.common.lib.viewmodel.GalleryViewModel
import com.fenvaro.photos.gallery.data.bean.MediaItem
import gallery.res.GalleryIds
import gallery.res.GalleryLayouts
import gallery.res.GalleryStrings

class LabelEditDialogFragment : DialogFragment(), View.OnClickListener, TextWatcher {
    private val viewModel: GalleryViewModel by activityViewModels()
    private lateinit var input: AppCompatEditText
    /**
     * Null when the arguments lack "args-items"; save then stores nothing and the listener is not
     * called.
     */
    private var mediaItem: MediaItem? = null

    /**
     * Optional; without it, a save still reaches the view model.
     */
    private var listener: OnLabelSavedListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { arguments ->
            mediaItem = arguments.getParcelable("args-items")

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val layout: View = inflater.inflate(GalleryLayouts.dialog_detail_add_label, container, false)
        input = layout.findViewById(GalleryIds.detail_add_label_input)
        input.addTextChangedListener(this)
        layout.findViewById<AppCompatImageView>(GalleryIds.detail_add_label_cancel).setOnClickListener(this)
        layout.findViewById<AppCompatImageView>(GalleryIds.detail_add_label_save).setOnClickListener(this)
        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        input.requestFocus()
        val mInputMethodManager: InputMethodManager =
            (input.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        // Posting waits until the input is attached to a window, which showSoftInput needs to take
        // effect.
        input.post {
            showKeyboard(mInputMethodManager, this)
        }
        mediaItem?.let {
            // A null or empty label leaves the input blank.
            if (!TextUtils.isEmpty(it.label)) {
                input.setText(it.label)
                // Puts the cursor after the last character, so a label of "beach" gives position
                // 5.
                input.setSelection(it.label!!.length)
            }
        }
    }


    override fun onClick(v: View?) {
        // A null view gives a null id, which matches neither button.
        val id: Int? = v?.id
        if (id == GalleryIds.detail_add_label_cancel) {
            dismiss()
        } else if (id == GalleryIds.detail_add_label_save) {
            // dismiss() runs for both buttons; on save it comes before the label is stored.
            dismiss()
            mediaItem?.let { mediaItem ->
                input.text?.let {
                    // Surrounding spaces are trimmed, so "  trip  " is saved as "trip".
                    val text = it.toString().trim()
                    viewModel.addLabel(mediaItem,text)
                    listener?.onSave(text)
                }
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun afterTextChanged(s: Editable?) {
        context?.let {
            // From the 100th character on, every further edit shows the toast again; this listener
            // does not cut the text.
            if (s != null && s.length >= 100) {
                Toast.makeText(it, GalleryStrings.label_max_length_reached, Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /**
     * The dialog and its window exist by now, so their attributes can be set.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupDialogWindow()
    }

    private fun setupDialogWindow() {
        dialog?.let {
            val window = it.window
            window?.setBackgroundDrawableResource(android.R.color.transparent)
            // The attributes object is changed in place to make the window full width and anchored
            // at the bottom.
            window?.attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
            window?.attributes?.gravity = Gravity.BOTTOM
        }
    }

    fun setListener(listener: OnLabelSavedListener) {
        this.listener = listener
    }

    interface OnLabelSavedListener {
        fun onSave(text: String)
    }

    companion object {
        /**
         * Shows the keyboard for the fragment's input, asking only implicitly.
         */
        private fun showKeyboard(mInputMethodManager: InputMethodManager, fragment: LabelEditDialogFragment) {
            mInputMethodManager.showSoftInput(fragment.input, InputMethodManager.SHOW_IMPLICIT)
        }

        /**
         * Passing the item through arguments lets it come back in onCreate when the dialog is
         * re-created.
         */
        fun newInstance(item: MediaItem): LabelEditDialogFragment {
            val args = Bundle()
            args.putParcelable("args-items", item)
            val fragment = LabelEditDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
