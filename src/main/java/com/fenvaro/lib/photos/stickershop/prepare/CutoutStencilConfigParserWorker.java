/*
 * Background work that runs the base config-download worker with a parser storing the
 * cutout_stencil config's entries as CutoutStencil items. No group kind is given, so group entries
 * only pass their names down to their items.
 */
package com.fenvaro.lib.photos.stickershop.prepare;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;

import update.UpdateChecker;

/**
 * Takes the downloaded "cutout_stencil" config into the repository.
 */
public class CutoutStencilConfigParserWorker extends DownLoadConfigFileWorker {
    public CutoutStencilConfigParserWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    protected UpdateChecker getUpdateChecker() {
        return new MaterialConfigParser("cutout_stencil", poster.CutoutStencil.class, null, null);
    }
}
