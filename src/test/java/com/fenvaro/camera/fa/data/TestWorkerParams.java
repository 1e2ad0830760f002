package com.fenvaro.camera.fa.data;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Executor;

/** Worker parameters for calling doWork directly: input data and the attempt number. */
public final class TestWorkerParams {
    public static WorkerParameters of(Data input, int attempt, Executor executor) {
        return new WorkerParameters(UUID.randomUUID(), input, Collections.<String>emptyList(),
                new WorkerParameters.RuntimeExtras(), attempt, 0, executor, null, null, null, null);
    }
}
