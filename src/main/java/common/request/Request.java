package common.request;

import common.util.BitmapConsumer;

/**
 * A unit of work for the processing side. The listener set here is the consumer its result is
 * handed to; finish() marks it done.
 */
public abstract class Request {
    private BitmapConsumer consumer;
    private boolean ready;
    private boolean finished;

    public void setListener(BitmapConsumer consumer) {
        this.consumer = consumer;
    }

    public BitmapConsumer getConsumer() {
        return consumer;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return ready;
    }

    public void finish() {
        finished = true;
    }

    public boolean isFinished() {
        return finished;
    }
}
