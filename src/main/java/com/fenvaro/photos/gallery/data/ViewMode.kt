/*
 * Derives every view-mode predicate from one shared companion integer that starts at 0; several
 * predicates overlap, and some simply alias others.
 */
package com.fenvaro.photos.gallery.data

class ViewMode {
    companion object {
        private var mode = 0

        fun getMode(): Int {
            return mode
        }


        fun isSpecialMode(): Boolean {
            // True for mode values 2, 4, 5 and 6.
            return getMode() == 5 || getMode() == 2 || getMode() == 4
                    || getMode() == 6
        }

        fun isListMode(): Boolean = getMode() == 2

        fun isAlbumMode(): Boolean = getMode() == 3

        fun isDefaultMode(): Boolean = getMode() == 0

        /**
         * Mode 6 satisfies both this check and isSpecialMode, so isGalleryMode is also true for 6.
         */
        fun isGridMode(): Boolean = getMode() == 3 || getMode() == 6

        fun isGalleryMode(): Boolean = isDefaultMode() || isGridMode()

        fun isAdaptive(): Boolean = isDefaultMode()

        fun isSimpleMode(): Boolean = isListMode()

        fun isOtherAlbumExpanded(): Boolean = isGridMode()

        fun isTimelineExpanded(): Boolean = isSpecialMode()

        fun usesFixedColumnLevels(): Boolean = isSpecialMode()
    }
}
