/*
 * Runs zero-shutter-lag capture with reprocessing: completed capture results and images from the
 * output reader are paired in a ZslRingBuffer, and a chosen pair is queued into an ImageWriter and
 * resubmitted as a reprocess request built by the PostProcessCallback. The expected order is
 * configure (format, threads, ring buffer), setupReprocessing (output reader), setSession (device,
 * session, writer), processNextZsl once per shot, and release last. Images arrive on the process
 * thread and are added to the buffer on the ZSL thread. When no ready pair exists, later images
 * are kept in a short list and matched by sensor timestamp against the next completed result.
 */
package com.fenvaro.lib.cameracompat;

import android.annotation.SuppressLint;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.media.ImageReader;
import android.media.ImageWriter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.Semaphore;

@SuppressLint("NewApi")
class PostProcessor {
    private final PostProcessCallback callback;
    private ImageReader inputReader;
    private ImageReader outputReader;
    private ImageWriter imageWriter;
    private int imageFormat;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private CaptureConfig.ImageQueueListener imageQueueListener;

    private PostProcessHandler processHandler;
    private HandlerThread processThread;
    private Handler zslHandler;
    private HandlerThread zslThread;
    private PostProcessor.ImageAvailableListener imageListener;
    private PostProcessor.ProcessorState state;
    /**
     * Held by reprocessImage, so one image at a time is queued and its request submitted.
     */
    private final Object lock;
    /**
     * Completed results are appended while the list holds at most 11, so it tops out at 12 until
     * clearResults empties it.
     */
    private LinkedList<TotalCaptureResult> recentResults;
    /**
     * Latest result completed while waiting for ZSL; the image listener searches its kept images
     * for this result's sensor timestamp.
     */
    private TotalCaptureResult pendingZslResult;
    /**
     * Set by processNextZsl when no ready pair exists; while true, results bypass the ring buffer
     * and images go to zslEntries instead.
     */
    private boolean waitingForZsl;
    private TotalCaptureResult lastResult;
    /**
     * Images gathered while waiting for ZSL, oldest first; addZslEntry keeps at most nine.
     */
    private LinkedList<ZslRingBuffer.BufferEntry> zslEntries;
    /**
     * Number of upcoming output images to drop while the shutter is pending; processNextZsl sets
     * it to 50.
     */
    private int remainingSkipFrames;
    private ZslRingBuffer zslBuffer;
    /**
     * Buffer depth shared by the reprocess output reader and the image writer.
     */
    public int maxImages = 11;
    /**
     * Held by release while deactivating the process handler and by stopThreads while shutting
     * down the ZSL thread.
     */
    private final Object zslLock;
    private CameraCaptureSession.CaptureCallback captureCallback;

    public PostProcessor(PostProcessCallback callback) {
        state = PostProcessor.ProcessorState.DEINIT;
        lock = new Object();
        recentResults = new LinkedList();
        pendingZslResult = null;
        waitingForZsl = false;
        lastResult = null;
        zslEntries = new LinkedList();
        remainingSkipFrames = 0;
        zslLock = new Object();
        captureCallback = new CameraCaptureSession.CaptureCallback() {
            @Override
            public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                Log.d("PostProcessor", "onCaptureCompleted");
                if (recentResults.size() <= 11) {
                    recentResults.add(result);
                }

                // While waiting, each new result overwrites the previous one, so matching uses
                // only the last completed capture.
                if (waitingForZsl) {
                    pendingZslResult = result;
                } else {
                    onCaptureResult(result);
                }

            }

            @Override
            public void onCaptureSequenceCompleted(CameraCaptureSession session, int sequenceId, long frameNumber) {
                Log.d("PostProcessor", "onCaptureSequenceCompleted");
                PostProcessor.this.callback.onCaptureSequenceDone();

            }

            @Override
            public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
                Log.d("PostProcessor", "onCaptureFailed");
            }

            @Override
            public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
                // Fires onShutter at every capture start, besides the one reprocessImage sends
                // when a shutter is still pending.
                PostProcessor.this.callback.onShutter();
            }
        };
        this.callback = callback;
    }

    /**
     * Each thread is quit safely and joined, so messages already queued, such as a posted
     * ImageAvailableListener run, finish before the handlers are dropped; an interrupted join is
     * logged and teardown carries on.
     */
    private void stopThreads() {
        if (processThread != null) {
            processThread.quitSafely();

            try {
                processThread.join();
            } catch (InterruptedException e) {
                Log.e("PostProcessor", "Catch Interrupted at stop post process handler thread.");
            }

            processThread = null;
            processHandler = null;
        }

        synchronized(zslLock) {
            if (zslThread != null) {
                zslThread.quitSafely();

                try {
                    zslThread.join();
                } catch (InterruptedException e) {
                    Log.e("PostProcessor", "Catch Interrupted at stop zsl handler thread.");
                }

                zslThread = null;
                zslHandler = null;
            }

        }
    }

    /**
     * Appends, then trims from the front: once the list reaches 10 the oldest image is closed and
     * removed, so the tenth add leaves entries two to ten. Close failures are ignored.
     */
    private void addZslEntry(ZslRingBuffer.BufferEntry entry) {
        zslEntries.add(entry);
        if (zslEntries.size() >= 10) {
            ZslRingBuffer.BufferEntry tmp = zslEntries.getFirst();
            try {
                tmp.getImage().close();
            }catch (Exception e){}
            zslEntries.removeFirst();
        }
    }

    /**
     * Closes every kept image, ignoring failures, and empties the list.
     */
    private void releaseZslEntries() {
        Iterator iterator = zslEntries.iterator();

        while(iterator.hasNext()) {
            ZslRingBuffer.BufferEntry tmp = (ZslRingBuffer.BufferEntry)iterator.next();

            try {
                tmp.getImage().close();
            } catch (Exception e) {}

        }

        zslEntries.clear();
    }

    /**
     * Unlinks and returns the first entry whose image has the given timestamp, or null; that
     * entry's image is then the caller's to use or close.
     */
    private ZslRingBuffer.BufferEntry removeZslEntryByTimestamp(long timestamp) {
        ZslRingBuffer.BufferEntry tmp = null;
        Iterator iterator = zslEntries.iterator();

        while(iterator.hasNext()) {
            ZslRingBuffer.BufferEntry tmp2 = (ZslRingBuffer.BufferEntry)iterator.next();
            if (tmp2.getImage().getTimestamp() == timestamp) {
                tmp = tmp2;
                break;
            }
        }

        if (tmp != null) {
            zslEntries.remove(tmp);
        }

        return tmp;
    }

    /**
     * The image is queued into the writer and a request built from its result, targeting the input
     * reader's surface, is submitted with callbacks on the process handler. If the device, session
     * or input reader is missing, or the output reader is not set up, the image is closed instead.
     */
    private void reprocessImage(Image image, TotalCaptureResult result) {
        // A shutter still pending at reprocess time is reported first, before any other check.
        if (this.callback.isShutterPending()) {
            this.callback.onShutter();
        }

        synchronized(this.lock) {
            if (cameraDevice != null && captureSession != null && inputReader != null) {
                if (outputReader == null) {
                    image.close();
                } else {
                    RequestBuilder builder = this.callback.createRequestBuilder();

                    try {
                        try {
                            if (imageQueueListener != null) {
                                imageQueueListener.onQueueImage(image);
                            }

                            // An IllegalStateException here, logged as an overfull queue, closes
                            // the image and abandons the request.
                            this.imageWriter.queueInputImage(image);
                        } catch (IllegalStateException e) {
                            Log.e("PostProcessor", "Queueing more than it can have");
                            image.close();
                            return;
                        }

                        // Built only after queueing, so the writer already holds the image when
                        // the request reaches the session.
                        CaptureRequest request = builder.build(this.cameraDevice, result, this.inputReader.getSurface());
                        this.captureSession.capture(request, new CameraCaptureSession.CaptureCallback() {
                            @Override
                            public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                                Log.d("PostProcessor", "reprocessImage onCaptureCompleted");
                            }

                            @Override
                            public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
                                Log.d("PostProcessor", "reprocessImage onCaptureFailed");
                            }

                            @Override
                            public void onCaptureSequenceCompleted(CameraCaptureSession session, int sequenceId, long frameNumber) {
                                Log.d("PostProcessor", "reprocessImage onCaptureSequenceCompleted");
                            }
                        }, this.processHandler);
                    } catch (CameraAccessException e) {
                        // The image has already been handed to the writer, so a failed submit only
                        // returns.
                        return;
                    }
                }
            } else {
                Log.e("PostProcessor", "Reprocess request is called even before taking picture");
                image.close();
            }
        }

    }

    /**
     * The process thread receives output-reader images and reprocess callbacks; the ZSL thread
     * runs the step that adds images to the ring buffer.
     */
    private void startThreads() {
        processThread = new HandlerThread("PostProcessorThread");
        processThread.start();
        processHandler = new PostProcessHandler(processThread.getLooper());
        zslThread = new HandlerThread("ZSLHandlerThread");
        zslThread.start();
        zslHandler = new PostProcessHandler(zslThread.getLooper());
    }

    /**
     * Returns true when the shot is handled now, either by reprocessing a pair or, with the
     * shutter pending, by arming a 50-image skip; returns false after entering waiting mode. It
     * reads zslBuffer, so configure must have run and release must not have.
     */
    public boolean processNextZsl() {
        ZslRingBuffer.BufferEntry entry = this.zslBuffer.takeReadyEntry();
        // In ZSL mode 4, or while the shutter is pending, the ring-buffer entry is not used for
        // this shot.
        if (this.callback.getZslMode() == 4) {
            entry = null;
        }

        if (this.callback.isShutterPending()) {
            entry = null;
        }

        if (entry != null) {
            this.reprocessImage(entry.getImage(), entry.getResult());
            return true;
        } else if (this.callback.isShutterPending()) {
            this.remainingSkipFrames = 50;
            return true;
        } else {
            // No usable pair yet, so the next completed result and later images are matched in
            // ImageAvailableListener instead.
            this.waitingForZsl = true;
            return false;
        }
    }

    /**
     * Deactivates the process handler, then stops both threads before freeing images, so no ZSL
     * run adds to the buffer while it is cleared; the writer is closed last, while the output
     * reader and session are not closed here.
     */
    public void release() {
        synchronized(this.zslLock) {
            if (processHandler != null) {
                processHandler.deactivate();
            }
        }

        stopThreads();
        releaseZslEntries();
        if (zslBuffer != null) {
            zslBuffer.clear();
            zslBuffer = null;
        }

        if (imageWriter != null) {
            imageWriter.close();
            imageWriter = null;
        }

    }

    /**
     * Requires configure first: imageFormat and processHandler come from it, and the listener then
     * runs on the process thread.
     */
    public void setupReprocessing(ImageReader inReader, CameraSize size) {
        inputReader = inReader;
        outputReader = ImageReader.newInstance(size.getWidth(), size.getHeight(), imageFormat, maxImages);
        imageListener = new PostProcessor.ImageAvailableListener();
        outputReader.setOnImageAvailableListener(imageListener, processHandler);
    }

    public void onCaptureResult(TotalCaptureResult result) {
        if (zslBuffer != null) {
            zslBuffer.addResult(result);
        }

        lastResult = result;
    }

    /**
     * Format 35 wins wherever it appears and ends the scan; 34 is used only if 35 is absent. E.g.
     * [34, 35] ends with 35, [34] with 34, and with neither the previous value stays (0 on first
     * use).
     */
    public void configure(CameraInfo info) {
        Iterator iterator = info.getSupportedFormats().iterator();

        while(iterator.hasNext()) {
            int format = (Integer)iterator.next();
            if (format == 35) {
                imageFormat = 35;
                break;
            }

            if (format == 34) {
                imageFormat = 34;
            }
        }

        // Each configure starts new threads and a fresh ring buffer, and resets the skip count.
        startThreads();
        zslBuffer = new ZslRingBuffer();
        remainingSkipFrames = 0;
    }

    /**
     * The session needs a reprocess input surface for the writer to be created over it.
     */
    public void setSession(CameraDevice device, CameraCaptureSession session) {
        cameraDevice = device;
        captureSession = session;
        imageWriter = ImageWriter.newInstance(session.getInputSurface(), maxImages);
    }

    public CameraCaptureSession.CaptureCallback getCaptureCallback() {
        return captureCallback;
    }

    public ImageReader getReprocessReader() {
        return outputReader;
    }

    /**
     * Empties only recentResults; the ring buffer and the waiting list are untouched.
     */
    public void clearResults() {
        recentResults.clear();
    }

    static enum ProcessorState {
        DEINIT,
        INIT,
        BUSY;

        private ProcessorState() {
        }
    }

    private class PostProcessHandler extends Handler {
        boolean active = true;

        public PostProcessHandler(Looper looper) {
            super(looper);
        }

        public void deactivate() {
            active = false;
        }
    }

    /**
     * Drains the output reader on the process thread and, as a Runnable posted to the ZSL thread,
     * adds the handed-off image to the ring buffer.
     */
    class ImageAvailableListener implements Runnable, ImageReader.OnImageAvailableListener {
        /**
         * Single permit held by run while it adds an image to the ring buffer; a frame arriving
         * then cannot take it and is closed.
         */
        private final Semaphore processingSemaphore = new Semaphore(1);
        /**
         * Last image handed to the ZSL thread; until run has acquired it, newer images are dropped
         * rather than replacing it.
         */
        private PendingImage pendingImage = null;

        ImageAvailableListener() {
        }

        @Override
        public void onImageAvailable(ImageReader reader) {
            // Skip mode comes first: each image is acquired and closed, counting down from 50, and
            // the remaining count applies only while the shutter stays pending.
            if (callback.isShutterPending() && remainingSkipFrames > 0) {
                remainingSkipFrames--;
                Image image = reader.acquireNextImage();
                if (image != null) {
                    image.close();
                }

                return;
            }

            // Waiting mode: each image joins zslEntries, and once a result is pending its
            // timestamp is searched for among them.
            if (waitingForZsl) {
                Image image = reader.acquireNextImage();
                ZslRingBuffer.BufferEntry entry = new ZslRingBuffer.BufferEntry();
                entry.setImage(image);
                // No result yet, so the image only waits in the list.
                if (pendingZslResult == null) {
                    PostProcessor.this.addZslEntry(entry);
                    return;
                }

                addZslEntry(entry);
                ZslRingBuffer.BufferEntry tmp = removeZslEntryByTimestamp(pendingZslResult.get(CaptureResult.SENSOR_TIMESTAMP).longValue());
                // On a match the pair is reprocessed and waiting ends; the matched entry was
                // already unlinked, so releaseZslEntries leaves its image alone. Without a match,
                // all kept images are closed and waiting continues with the same pending result.
                if (tmp != null && tmp.getImage() != null) {
                    Log.d("PostProcessor", "ZSL fall off image is found");
                    reprocessImage(tmp.getImage(), pendingZslResult);
                    waitingForZsl = false;
                    releaseZslEntries();
                    pendingZslResult = null;
                } else {
                    releaseZslEntries();
                }
            } else {
                // Normal mode takes only the newest image; older ones still queued in the reader
                // are dropped.
                Image image = reader.acquireLatestImage();
                if (image != null) {
                    if (processingSemaphore.tryAcquire()) {
                        // E.g. frames A then B arrive before run starts: A is posted, and B finds
                        // A not yet acquired and is closed.
                        if (pendingImage != null && !pendingImage.isAcquired()) {
                            image.close();
                            processingSemaphore.release();
                        } else {
                            pendingImage = new PostProcessor.PendingImage(image);
                            processingSemaphore.release();
                            if (zslHandler != null) {
                                zslHandler.post(this);
                            }

                        }
                    } else {
                        // Permit held by run, so this frame is closed.
                        image.close();
                    }
                }
            }
        }

        /**
         * The image is marked acquired before the permit is taken, so the listener can hand off
         * the next frame once run releases it.
         */
        @Override
        public void run() {
            Image image = pendingImage.acquire();

            try {
                processingSemaphore.acquire();
                if (zslBuffer != null) {
                    zslBuffer.addImage(image);
                }

                processingSemaphore.release();
            } catch (InterruptedException e) {
            }

        }
    }

    /**
     * Hand-off wrapper; acquired turns true once run takes the image.
     */
    private static class PendingImage {
        final Image image;
        boolean acquired;

        PendingImage(Image image) {
            this.image = image;
            acquired = false;
        }

        public Image acquire() {
            acquired = true;
            return image;
        }

        public boolean isAcquired() {
            return acquired;
        }
    }

    /**
     * Supplied by the owner: ZSL mode and shutter-pending state steer processNextZsl and the image
     * listener, onShutter and onCaptureSequenceDone report capture progress, and
     * createRequestBuilder supplies the reprocess request.
     */
    public interface PostProcessCallback {
        int getZslMode();

        boolean isShutterPending();

        void onShutter();

        void onCaptureSequenceDone();

        RequestBuilder createRequestBuilder();
    }
}
