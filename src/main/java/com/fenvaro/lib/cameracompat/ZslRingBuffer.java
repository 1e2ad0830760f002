/*
 * Pairs images with capture results by sensor timestamp in a fixed five-slot ring, so a complete
 * frame with a converged result can be taken for reprocessing. addImage and addResult each fill
 * slots from their own cursor; when the slot there holds a mismatched partner, they search the
 * whole ring for the same timestamp. An entry is complete once both halves are set, and
 * takeReadyEntry removes one whose result passes isCaptureReady. addImage, addResult, clear and
 * takeReadyEntry run under one lock. clear closes all images and drops the array, after which
 * addResult ignores input and addImage closes each image.
 */
package com.fenvaro.lib.cameracompat;

import android.annotation.TargetApi;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;

@TargetApi(21)
class ZslRingBuffer {
    /**
     * Slots may be null; takeReadyEntry empties the slot it hands out.
     */
    private BufferEntry[] buffer;
    private int capacity = 5;
    private final Object lock = new Object();
    /**
     * Next slot addImage writes.
     */
    private int imageIndex;
    /**
     * Next slot addResult writes.
     */
    private int resultIndex;

    public ZslRingBuffer() {
        synchronized(this.lock) {
            this.buffer = new BufferEntry[this.capacity];
            this.imageIndex = 0;
            this.resultIndex = 0;
        }
    }

    // A frame is unusable while the lens moves or AE/AF are still scanning; AWB must have settled unless flash is required.
    private boolean isCaptureReady(TotalCaptureResult result) {
        // A missing key counts as passing its check, so a result without lens, AE or AF state is
        // judged only on the flash and AWB test.
        if ((result.get(CaptureResult.LENS_STATE) == null || result.get(CaptureResult.LENS_STATE).intValue() != 1) && (result.get(CaptureResult.CONTROL_AE_STATE) == null || result.get(CaptureResult.CONTROL_AE_STATE).intValue() != 1 && result.get(CaptureResult.CONTROL_AE_STATE).intValue() != 5) && (result.get(CaptureResult.CONTROL_AF_STATE) == null || result.get(CaptureResult.CONTROL_AF_STATE).intValue() != 3 && result.get(CaptureResult.CONTROL_AF_STATE).intValue() != 1)) {
            if (result.get(CaptureResult.CONTROL_AE_STATE) != null && result.get(CaptureResult.FLASH_MODE) != null && result.get(CaptureResult.CONTROL_AE_STATE).intValue() == 4 && result.get(CaptureResult.FLASH_MODE).intValue() != 0) {
                return true;
            } else {
                return result.get(CaptureResult.CONTROL_AWB_STATE) == null || result.get(CaptureResult.CONTROL_AWB_STATE).intValue() != 1;
            }
        } else {
            return false;
        }
    }

    /**
     * Walks one full lap from start, wrapping with the modulo; e.g. length 5 and start 3 visit 3,
     * 4, 0, 1, 2. Returns -1 when no image has the timestamp.
     */
    private int findByImageTimestamp(long timestamp, int start) {
        int index = start;

        do {
            if (this.buffer[index] != null && this.buffer[index].getImage() != null && this.buffer[index].getImage().getTimestamp() == timestamp) {
                return index;
            }

            ++index;
            index %= this.buffer.length;
        } while(index != start);

        return -1;
    }

    /**
     * Same lap as findByImageTimestamp, but compares each stored result's sensor timestamp.
     */
    private int findByResultTimestamp(long timestamp, int start) {
        int index = start;

        do {
            if (this.buffer[index] != null && this.buffer[index].getResult() != null && this.buffer[index].getResult().get(CaptureResult.SENSOR_TIMESTAMP).longValue() == timestamp) {
                return index;
            }

            ++index;
            index %= this.buffer.length;
        } while(index != start);

        return -1;
    }

    public void addResult(TotalCaptureResult result) {
        synchronized(this.lock) {
            if (this.buffer == null) {
                return;
            }

            long timestamp;
            try {
                timestamp = result.get(CaptureResult.SENSOR_TIMESTAMP).longValue();
            } catch (IllegalStateException e) {
                return;
            }

            // Results whose timestamp read throws IllegalStateException or gives -1 are dropped
            // before any slot changes.
            if (timestamp == -1L) {
                return;
            } else {
                // The slot's old result is cleared before the match is decided, so a result that
                // is then not stored leaves the slot without one.
                if (this.buffer[this.resultIndex] == null) {
                    this.buffer[this.resultIndex] = new BufferEntry();
                } else {
                    this.buffer[this.resultIndex].clearResult();
                }

                // With an image in the slot, an equal timestamp pairs at once; an older image
                // triggers a ring search; a newer image means the result is not stored and the
                // cursor stays.
                if (this.buffer[this.resultIndex].getImage() != null) {
                    if (this.buffer[this.resultIndex].getImage().getTimestamp() == timestamp) {
                        this.buffer[this.resultIndex].setResult(result);
                        this.resultIndex = (this.resultIndex + 1) % this.buffer.length;
                    } else if (this.buffer[this.resultIndex].getImage().getTimestamp() <= timestamp) {
                        // E.g. slot 2 holds image 100, result 130 arrives and image 130 sits in
                        // slot 4: the result joins slot 4 and the cursor moves to 0. With no
                        // match, the stale image is closed and the result stored alone.
                        int index = this.findByImageTimestamp(timestamp, this.resultIndex);
                        if (index == -1) {
                            this.buffer[this.resultIndex].setImage(null);
                            this.buffer[this.resultIndex].setResult(result);
                            this.resultIndex = (this.resultIndex + 1) % this.buffer.length;
                        } else {
                            this.resultIndex = index;
                            this.buffer[index].setResult(result);
                            this.resultIndex = (this.resultIndex + 1) % this.buffer.length;
                        }
                    }
                } else {
                    this.buffer[this.resultIndex].setResult(result);
                    this.resultIndex = (this.resultIndex + 1) % this.buffer.length;
                }
                return;
            }
        }
    }

    public void addImage(Image image) {
        synchronized(this.lock) {
            // A cleared ring closes the image at once.
            if (this.buffer == null) {
                image.close();
                return;
            }

            // Any image already in the slot is closed before the new one is placed.
            if (this.buffer[this.imageIndex] != null) {
                this.buffer[this.imageIndex].releaseImage();
            } else {
                this.buffer[this.imageIndex] = new BufferEntry();
            }

            if (this.buffer[this.imageIndex].getResult() != null) {
                if (this.buffer[this.imageIndex].getResult().get(CaptureResult.SENSOR_TIMESTAMP).longValue() == image.getTimestamp()) {
                    this.buffer[this.imageIndex].setImage(image);
                    this.imageIndex = (this.imageIndex + 1) % this.buffer.length;
                } else if (this.buffer[this.imageIndex].getResult().get(CaptureResult.SENSOR_TIMESTAMP).longValue() > image.getTimestamp()) {
                    image.close();
                } else  {
                    // Slot result older: the ring is searched for a result with this image's
                    // timestamp; with none, the image takes this slot alone and the old result is
                    // dropped, otherwise the cursor jumps there and moves one past.
                    int index = this.findByResultTimestamp(image.getTimestamp(), this.imageIndex);
                    if (index == -1) {
                        this.buffer[this.imageIndex].setImage(image);
                        this.buffer[this.imageIndex].setResult(null);
                        this.imageIndex = (this.imageIndex + 1) % this.buffer.length;
                    } else {
                        this.imageIndex = index;
                        this.buffer[index].setImage(image);
                        this.imageIndex = (this.imageIndex + 1) % this.buffer.length;
                    }
                }
            } else {
                this.buffer[this.imageIndex].setImage(image);
                this.imageIndex = (this.imageIndex + 1) % this.buffer.length;
            }
        }

    }

    /**
     * Closes every image, then nulls the array, so later adds take their cleared-ring paths.
     */
    public void clear() {
        synchronized(this.lock) {
            for(int i = 0; i < this.buffer.length; ++i) {
                if (this.buffer[i] != null) {
                    this.buffer[i].releaseImage();
                    this.buffer[i].clearResult();
                    this.buffer[i] = null;
                }
            }

            this.buffer = null;
            this.imageIndex = 0;
            this.resultIndex = 0;
        }
    }

    /**
     * Checks the slot at imageIndex, then walks backward and wraps; e.g. length 5 and imageIndex 2
     * visit 2, 1, 0, 4, 3. The first complete, ready entry is removed from its slot, so the caller
     * owns its image; null when none qualifies.
     */
    public ZslRingBuffer.BufferEntry takeReadyEntry() {
        synchronized(this.lock) {
            int index = this.imageIndex;

            do {
                BufferEntry entry = this.buffer[index];
                if (entry != null && entry.isComplete() && this.isCaptureReady(entry.getResult())) {
                    this.buffer[index] = null;
                    return entry;
                }

                --index;
                if (index < 0) {
                    index = this.buffer.length - 1;
                }
            } while(index != this.imageIndex);

            return null;
        }
    }

    /**
     * Holds one slot's image and result; setImage closes a replaced image, while clearResult only
     * drops the reference.
     */
    static class BufferEntry {
        private Image image = null;
        private TotalCaptureResult result = null;

        public void releaseImage() {
            if (this.image != null) {
                this.image.close();
            }

            this.image = null;
        }

        public void setImage(Image image) {
            if (this.image != null) {
                this.image.close();
            }

            this.image = image;
        }

        public void clearResult() {
            this.result = null;
        }

        public Image getImage() {
            return this.image;
        }

        public TotalCaptureResult getResult() {
            return this.result;
        }

        public boolean isComplete() {
            return this.image != null && this.result != null;
        }

        public void setResult(TotalCaptureResult result) {
            this.result = result;
        }
    }
}
