/*
 * Loads ads twice on the shared AdCache and observes its live data throughout, with the main
 * looper drained after each load, to check what the gallery receives when no ad is available.
 */
package ads.cache

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdCacheTest {

    @Test
    fun withNoAdTheGalleryGetsAnEmptyListOnce() {
        val cache = AdCache.getInstance()
        val published = ArrayList<List<Any>>()
        cache.adsLiveData.observeForever { published.add(it) }

        cache.loadAds(RuntimeEnvironment.getApplication())
        // Idling runs the posted work, so any value reaches the observer before the next load
        // starts.
        shadowOf(Looper.getMainLooper()).idle()
        cache.loadAds(RuntimeEnvironment.getApplication())
        shadowOf(Looper.getMainLooper()).idle()

        // There is exactly one empty list, so the second load publishes nothing further.
        assertEquals(listOf(emptyList<Any>()), published)
    }
}
