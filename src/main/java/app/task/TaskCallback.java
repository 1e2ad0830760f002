package app.task;

/** Told when a task has delivered its result. */
public interface TaskCallback {
    void onTaskFinished(BaseTask<?, ?, ?> task);
}
