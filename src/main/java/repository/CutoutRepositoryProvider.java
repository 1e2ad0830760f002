package repository;

import android.content.Context;

/**
 * Process-wide holder of the cutout repository (stickers, backgrounds, covers, stencils, mosaics
 * and fonts).
 */
public class CutoutRepositoryProvider {
    /** Schema version of the local material database; configs that need a newer one wait. */
    public static int currentSqlLiteVersionCode = CutoutRepository.DATABASE_VERSION;

    private static volatile CutoutRepositoryProvider instance;
    private final CutoutRepository repository;

    private CutoutRepositoryProvider(Context context) {
        repository = new CutoutRepository(context.getApplicationContext());
    }

    public static CutoutRepositoryProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (CutoutRepositoryProvider.class) {
                if (instance == null) {
                    instance = new CutoutRepositoryProvider(context);
                }
            }
        }
        return instance;
    }

    public CutoutRepository getRepository() {
        return repository;
    }
}
