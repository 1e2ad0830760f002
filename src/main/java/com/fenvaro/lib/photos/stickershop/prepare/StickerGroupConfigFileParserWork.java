/*
 * Supplies the parser that the inherited DownLoadConfigFileWorker flow gets through
 * getUpdateChecker, so the "sticker" config is read into sticker items and "sticker_group" groups;
 * the constructor only passes its arguments on.
 */
package com.fenvaro.lib.photos.stickershop.prepare;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;

import update.UpdateChecker;

/**
 * Takes the downloaded "sticker" config into the repository.
 */
public class StickerGroupConfigFileParserWork extends DownLoadConfigFileWorker {
    public StickerGroupConfigFileParserWork(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    protected UpdateChecker getUpdateChecker() {
        // Items are read as StickerItem and groups under "sticker_group" as StickerGroup.
        return new MaterialConfigParser("sticker", poster.StickerItem.class, "sticker_group", poster.StickerGroup.class);
    }
}
