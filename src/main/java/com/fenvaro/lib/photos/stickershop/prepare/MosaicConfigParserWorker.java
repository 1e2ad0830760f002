/*
 * Supplies the parser that the inherited DownLoadConfigFileWorker flow gets through
 * getUpdateChecker, so the downloaded "mosaic" config is read into poster.Mosaic items; the
 * constructor only passes the context and parameters on.
 */
package com.fenvaro.lib.photos.stickershop.prepare;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;

import update.UpdateChecker;

/**
 * Takes the downloaded "mosaic" config into the repository.
 */
public class MosaicConfigParserWorker extends DownLoadConfigFileWorker {
    public MosaicConfigParserWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    protected UpdateChecker getUpdateChecker() {
        // Both group arguments are null, so this config is read as a flat item list with no group
        // section.
        return new MaterialConfigParser("mosaic", poster.Mosaic.class, null, null);
    }
}
