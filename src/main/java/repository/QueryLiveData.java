/*
 * Runs a repository query on a background thread each time it gains an active observer, and again
 * after each repository write while it stays active. Results arrive through postValue, so
 * observers get them on the main thread.
 */
package repository;

import androidx.lifecycle.LiveData;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A repository query as LiveData: it loads off the main thread while observed, and again after
 * every repository write.
 */
class QueryLiveData<T> extends LiveData<T> {
    /**
     * Shared by every instance, so queries run one at a time in submission order.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
    private final CutoutRepository repository;
    private final Callable<T> query;
    /**
     * Kept in one field so removeObserver receives the same Runnable that addObserver registered.
     */
    private final Runnable reload = this::load;

    QueryLiveData(CutoutRepository repository, Callable<T> query) {
        this.repository = repository;
        this.query = query;
    }

    private void load() {
        EXECUTOR.execute(() -> {
            try {
                postValue(query.call());
            } catch (Exception e) {
                // A failed query posts nothing, so observers keep the last value.
                e.printStackTrace();
            }
        });
    }

    @Override
    protected void onActive() {
        repository.addObserver(reload);
        load();
    }

    @Override
    protected void onInactive() {
        repository.removeObserver(reload);
    }
}
