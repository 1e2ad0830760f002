/*
 * Supplies the parser that the inherited DownLoadConfigFileWorker flow gets through
 * getUpdateChecker, so the "poster_cover" config is read into poster items under groups keyed
 * "poster_group"; the constructor only passes its arguments on.
 */
package com.fenvaro.lib.photos.stickershop.prepare;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;

import update.UpdateChecker;

/**
 * Takes the downloaded "poster_cover" config into the repository.
 */
public class PosterCollageConfigParserWorker extends DownLoadConfigFileWorker {
    public PosterCollageConfigParserWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    protected UpdateChecker getUpdateChecker() {
        // Items come from "poster_cover" as PosterSticker and groups from "poster_group" as
        // PosterGroup.
        return new MaterialConfigParser("poster_cover", poster.PosterSticker.class, "poster_group", poster.PosterGroup.class);
    }
}
