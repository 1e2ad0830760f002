/*
 * Supplies the parser that the inherited DownLoadConfigFileWorker flow gets through
 * getUpdateChecker, so the "splicing_cover" config is read into items and "splicing_group" groups;
 * the constructor only passes its arguments on.
 */
package com.fenvaro.lib.photos.stickershop.prepare;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;

import update.UpdateChecker;

/**
 * Takes the downloaded "splicing_cover" config into the repository.
 */
public class SplicingCollageConfigParserWorker extends DownLoadConfigFileWorker {
    public SplicingCollageConfigParserWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    protected UpdateChecker getUpdateChecker() {
        // Items here are plain DownloadableItem objects, and only the groups have a type of their
        // own, SplicingGroup.
        return new MaterialConfigParser("splicing_cover", poster.DownloadableItem.class, "splicing_group", poster.SplicingGroup.class);
    }
}
