/*
 * Checks that CutoutDataViewModel's LiveData follows writes made through the repository from
 * CutoutRepositoryProvider. Covers are filtered by group name, and the mosaic list keeps only
 * downloaded entries.
 */
package repository

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import poster.DownloadableItem
import poster.Mosaic

@RunWith(RobolectricTestRunner::class)
class CutoutDataViewModelTest {
    /**
     * Drains the main looper before each check so that posted LiveData deliveries arrive, returns
     * the first non-null value, and fails after five seconds.
     */
    private fun <T> awaitValue(check: () -> T?): T {
        val deadline = System.currentTimeMillis() + 5_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            check()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no value")
    }

    @Test
    fun groupListFollowsRepositoryWritesAndOnlyDownloadedMosaicsShow() {
        val app = RuntimeEnvironment.getApplication()
        val model = CutoutDataViewModel(app)
        val repository = CutoutRepositoryProvider.getInstance(app).repository
        var covers: List<DownloadableItem>? = null
        model.getPosters("splicingCollage2").observeForever { covers = it }
        // Waits for the first emission, which may be an empty list, before writing.
        awaitValue { covers }
        repository.save("splicing_cover", listOf(
            DownloadableItem(1, "splicing_cover", "a").apply { groupName = "splicingCollage2" },
            DownloadableItem(2, "splicing_cover", "b").apply { groupName = "splicingCollage3" }))
        // takeIf skips empty emissions, so this waits for the one after the save; only item a, in
        // group splicingCollage2, matches.
        assertEquals(listOf("a"), awaitValue { covers?.takeIf { it.isNotEmpty() } }.map { it.name })

        var mosaics: List<Mosaic>? = null
        model.queryMosaicDownLoadedLiveData().observeForever { mosaics = it }
        // Only m3 is marked downloaded, so m4 must not show.
        repository.save("mosaic", listOf(Mosaic(3, "mosaic", "m3").apply { isDownloaded = true },
            Mosaic(4, "mosaic", "m4")))
        assertEquals(listOf("m3"), awaitValue { mosaics?.takeIf { it.isNotEmpty() } }.map { it.name })
    }
}
