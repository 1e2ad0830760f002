/*
 * Background work that runs the base config-download worker with a parser for the free_background
 * config. Items are stored as FreeSticker rows under free_background, and group entries are stored
 * as FreeGroup rows under free_group.
 */
package com.fenvaro.lib.photos.stickershop.prepare;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;

import update.UpdateChecker;

/**
 * Takes the downloaded "free_background" config into the repository.
 */
public class FreeCollageConfigParserWorker extends DownLoadConfigFileWorker {
    public FreeCollageConfigParserWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    protected UpdateChecker getUpdateChecker() {
        return new MaterialConfigParser("free_background", poster.FreeSticker.class, "free_group", poster.FreeGroup.class);
    }
}
