/*
 * Checks several editor adapters and EditorDialog against a plain Robolectric activity. show()
 * makes a RecyclerView with a vertical LinearLayoutManager the activity's content and runs measure
 * and layout at 1080×1920, since a RecyclerView binds no children until it has been laid out. Taps
 * then go through performClick on the bound item views, and the listener's arguments are compared.
 */
package editor.adapter

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resources.ViewIds
import com.fenvaro.lib.photos.editor.view.EditorDialog
import common.util.CategoryItem
import border.ImageRequest
import com.fenvaro.lib.photos.editor.widget.BorderImageView
import editor.splicing.CoverItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class EditorAdaptersTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets a fresh activity.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun show(adapter: RecyclerView.Adapter<*>): RecyclerView {
        val recycler = RecyclerView(activity)
        recycler.layoutManager = LinearLayoutManager(activity)
        recycler.adapter = adapter
        activity.setContentView(recycler)
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 1920)
        return recycler
    }

    @Test
    fun brushPaletteComesFromTheAssetAndReportsTheTappedColour() {
        val adapter = BrushColorAdapter(activity)
        val picked = mutableListOf<Triple<Int, Int, String>>()
        adapter.setListener(object : BrushColorAdapter.ColorChangeListener {
            override fun onColorChanged(i: Int, i2: Int, str: String) { picked.add(Triple(i, i2, str)) }
            override fun onColorPreviewed(i: Int, i2: Int) {}
        })
        val recycler = show(adapter)
        assertEquals(10, adapter.itemCount)
        recycler.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        // The listener receives the parsed colour int, the tapped position 4 and the colour as its
        // hex string.
        assertEquals(listOf(Triple(android.graphics.Color.parseColor("#ffeb3b"), 4, "#ffeb3b")), picked)
        // A colour from elsewhere selects its palette entry.
        adapter.selectColor(0xFF2196F3.toInt())
        // The colour literal above is too large for Int, so it is a Long, and toInt keeps its low
        // 32 bits as the ARGB int. Measuring and laying out again rebinds the items, so the mark
        // on entry 6 can be read.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 1920)
        assertEquals(View.VISIBLE, recycler.findViewHolderForAdapterPosition(6)!!.itemView.findViewById<View>(ViewIds.brushSelectedMark).visibility)
    }

    @Test
    fun coverListReportsOnlyANewChoiceWhileEnabled() {
        // Anonymous CoverItem objects that answer only getPath.
        val covers = listOf("a.png", "b.png", "c.png").map { p -> object : CoverItem { override fun getPath() = p } }
        val adapter = PosterCoverListAdapter(activity, covers)
        val clicks = mutableListOf<Pair<Int, Boolean>>()
        adapter.setOnPosterClickListener { pos, selected -> clicks.add(pos to selected) }
        val recycler = show(adapter)
        recycler.getChildAt(0).performClick()
        recycler.getChildAt(2).performClick()
        adapter.setSelectionEnabled(false)
        recycler.getChildAt(1).performClick()
        // Only the tap on position 2 reached the listener: the tap on 0 did not, and the tap on 1
        // came after selection was switched off.
        assertEquals(listOf(2 to true), clicks)
    }

    @Test
    fun toolRowTapReachesListenerWithItsPosition() {
        // Framework string and drawable ids keep the items free of app resources.
        val items = listOf(CategoryItem(1, android.R.string.ok, android.R.drawable.ic_menu_edit, 0),
            CategoryItem(2, android.R.string.cancel, android.R.drawable.ic_menu_edit, 0))
        val adapter = ToolListAdapter(activity, items)
        var tapped = -1
        adapter.setOnItemClickListener { _, pos -> tapped = pos }
        val recycler = show(adapter)
        recycler.getChildAt(1).performClick()
        assertEquals(1, tapped)
    }

    @Test
    fun editorDialogConfirmCallsListenerAndCancelDismisses() {
        val dialog = EditorDialog(activity, "Discard changes?")
        var confirmed = false
        dialog.setOnConfirmListener { confirmed = true }
        dialog.show()
        dialog.findViewById<View>(ViewIds.dialog_confirm_layout).performClick()
        assertTrue(confirmed)
        // Confirming calls the listener but leaves the dialog showing.
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(ViewIds.dialog_cancel_layout).performClick()
        // Runs what the cancel click posted to the main looper before isShowing is read.
        ShadowLooper.idleMainLooper()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun borderTapSelectsAndHandsItsRequestToTheBorderCallback() {
        val adapter = BorderThumbAdapter(activity, com.bumptech.glide.Glide.with(activity).asDrawable())
        val requests = listOf(ImageRequest("a.png"), ImageRequest("b.png"))
        adapter.setItems(requests, 0)
        val chosen = mutableListOf<ImageRequest>()
        adapter.setBorderCallback { chosen.add(it) }
        val recycler = show(adapter)
        recycler.getChildAt(1).performClick()
        // With no item click listener set, the tap did not reach the border callback; once one is
        // set, the same tap hands over requests[1].
        assertEquals(emptyList<ImageRequest>(), chosen)
        adapter.setOnItemClickListener { }
        recycler.getChildAt(1).performClick()
        assertEquals(listOf(requests[1]), chosen)
        // A second show binds fresh item views, which show the border on the chosen item 1 and not
        // on item 0.
        val again = show(adapter)
        assertTrue(again.getChildAt(1).findViewById<BorderImageView>(ViewIds.borderThumbFrame).isShowBorder)
        assertFalse(again.getChildAt(0).findViewById<BorderImageView>(ViewIds.borderThumbFrame).isShowBorder)
    }
}
