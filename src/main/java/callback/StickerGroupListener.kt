package callback

import poster.StickerGroup

/**
 * Told when the user picks a sticker group, so the host can open that group's stickers.
 */
interface StickerGroupListener {
    fun onStickerGroupSelected(stickerGroup: StickerGroup)
}
