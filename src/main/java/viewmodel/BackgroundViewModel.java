/*
 * Builds the repository once, in the constructor, from the application context, so every
 * getRepository call returns the same instance and the list it read from device storage.
 */
package viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

/** Holds one editor screen's background repository for the screen's lifetime. */
public class BackgroundViewModel extends AndroidViewModel {
    private final BackgroundRepository repository;

    public BackgroundViewModel(@NonNull Application application) {
        super(application);
        repository = new BackgroundRepository(application);
    }

    public BackgroundRepository getRepository() {
        return repository;
    }
}
