package app.task;

/**
 * A unit of background work: doInBackground turns the parameter into a result, onPostExecute
 * delivers it and tells the callback, onCancelled handles a result that came after cancelling.
 */
public abstract class BaseTask<P, Pr, R> {
    /** The kinds of task. */
    public enum Type {
        Final
    }

    private final TaskCallback callback;

    public BaseTask(TaskCallback callback) {
        this.callback = callback;
    }

    public abstract R doInBackground(P param);

    public void onPostExecute(R result) {
        if (callback != null) {
            callback.onTaskFinished(this);
        }
    }

    public void onCancelled(R result) {
    }

    public abstract Type getType();
}
