/*
 * Follows the bottom bar's rise: the activity is marked as restoring while the bar moves. At the
 * end, two buttons are hidden, text being edited may be scrolled into view, and outside Splicing
 * mode the editor is refreshed for the fragment.
 */
package com.fenvaro.lib.photos.editor;

import android.animation.Animator;
import android.graphics.RectF;
import android.view.View;

import app.editor.EditorCallback;

class SlideAnimatorListener implements Animator.AnimatorListener {

    final FragmentSlideListener listener;

    SlideAnimatorListener(FragmentSlideListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        listener.activity.isRestoring = true;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        listener.activity.isRestoring = false;
        if (listener.activity.editMode == EditorCallback.CropMode.Splicing) {
            if (listener.activity.editorOptions != null) {
                // The view scrolls only when the point one rect-height below the bounding rect
                // passes the editor height. For example, bottom 1000 and height 200 give y 1200,
                // which scrolls to 1200 when the editor height is 1100.
                if (listener.activity.isEditingText) {
                    listener.activity.isEditingText = false;
                    RectF rectF = listener.activity.editorOptions.computeBoundingRect();
                    if (rectF != null) {
                        float y = rectF.bottom + rectF.height();
                        if (y > listener.activity.editorView.getEditorHeight()) {
                            listener.activity.scrollView.setScrollY((int) y);
                        }
                    }
                    // Cleared only inside the text-editing branch, so the options stay set when
                    // isEditingText is false.
                    listener.activity.editorOptions = null;
                }
            }
        }

        listener.activity.redoButton.setVisibility(View.GONE);
        listener.activity.undoButton2.setVisibility(View.GONE);

        if (listener.activity.brushSettingsFragment != null) {
            listener.activity.gestureLayout.setCanOperate(false);
            listener.activity.gestureLayout.resetGesture();
        }

        if (listener.activity.editMode != EditorCallback.CropMode.Splicing) {
            listener.activity.updateEditorForFragment(listener.fragment, true);
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        listener.activity.redoButton.setVisibility(View.GONE);
        listener.activity.undoButton2.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}
