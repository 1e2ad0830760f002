/*
 * Background work that runs the base config-download worker with a parser storing the
 * cutout_background config's entries as CutoutBackground items. No group kind is given, so group
 * entries are walked for their items but not stored themselves.
 */
package com.fenvaro.lib.photos.stickershop.prepare;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;

import update.UpdateChecker;

/**
 * Takes the downloaded "cutout_background" config into the repository.
 */
public class CutoutBackgroundConfigParserWorker extends DownLoadConfigFileWorker {
    public CutoutBackgroundConfigParserWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    protected UpdateChecker getUpdateChecker() {
        return new MaterialConfigParser("cutout_background", poster.CutoutBackground.class, null, null);
    }
}
