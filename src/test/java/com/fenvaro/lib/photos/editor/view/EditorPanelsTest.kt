/*
 * Shows each editor panel inside PanelHost and checks two things: how many entries its lists offer
 * for the given mode or arguments, and what reaches the host when an entry, slider or button is
 * used. PanelHost.hosts maps an interface or the crop-mode type to what a panel receives for it.
 * Recorders from PanelHost.recorder log each call as text in PanelHost.calls and its arguments in
 * PanelHost.received, and can answer named methods with fixed values. The tests read calls and
 * received index for index. Popups, a dialog and a layer list on a real editor session are checked
 * the same way.
 */
package com.fenvaro.lib.photos.editor.view

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.editor.BeautyHost
import app.editor.EditorCallback
import app.editor.LayerHost
import app.editor.MaskHost
import app.editor.OverlayCallback
import app.editor.SimpleCallback
import app.editor.SlideControl
import app.resources.ViewIds
import common.util.AspectRatio
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class EditorPanelsTest {
    private lateinit var host: PanelHost

    @Before
    fun setUp() {
        // These collections are shared across tests, and the tests compare exact call lists, so
        // they are emptied before a new host starts.
        PanelHost.hosts.clear()
        PanelHost.calls.clear()
        PanelHost.received.clear()
        host = PanelHost.start()
    }

    /**
     * Finds a RecyclerView in the panel's view; this throws if the panel has no view yet.
     */
    private fun list(panel: androidx.fragment.app.Fragment, id: Int): RecyclerView = panel.requireView().findViewById(id)

    private fun tapTool(list: RecyclerView, position: Int) {
        // Scrolling and idling bind the row first; a row off screen has no holder, and !! would
        // throw.
        list.scrollToPosition(position)
        ShadowLooper.idleMainLooper()
        // The click goes to the row's tool container, not to the row view itself.
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<android.view.View>(ViewIds.toolContainer).performClick()
    }

    @Test
    fun toolStripsListTheirItemsAndHandTheTapToTheirHost() {
        PanelHost.hosts[SlideControl::class.java] = PanelHost.recorder(SlideControl::class.java)
        // getMaskAlpha is answered with 0.4; every other call on these recorders is only logged.
        PanelHost.hosts[MaskHost::class.java] = PanelHost.recorder(MaskHost::class.java, mapOf("getMaskAlpha" to 0.4f))

        val slider = list(host.show(CategoryOperateFragment()), ViewIds.categoryOperateList)
        assertEquals(8, slider.adapter!!.itemCount)
        assertEquals("Enable", slider.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(ViewIds.toolTitle).text)
        // The third slider tool produces the confirm() call.
        tapTool(slider, 2)

        val mask = list(host.show(FreeOperateFragment()), ViewIds.freeOperateRecyclerView)
        assertEquals(7, mask.adapter!!.itemCount)
        // The second and seventh mask tools produce invertMask() and getMaskAlpha(), in that
        // order.
        tapTool(mask, 1)
        tapTool(mask, 6)

        // A one-image poster drops the second operation.
        val poster = PosterOperateFragment().apply { arguments = Bundle().apply { putInt("layoutSize", 1) } }
        // The poster panel is only counted, so the calls list holds just the three tool taps.
        assertEquals(7, list(host.show(poster), ViewIds.operateRecycler).adapter!!.itemCount)
        assertEquals(listOf("confirm()", "invertMask()", "getMaskAlpha()"), PanelHost.calls)
    }

    @Test
    fun categoryStripListsTheModesToolsAndOpensTheTappedOneOncePer200ms() {
        // The strip reads the crop mode from the hosts map, and Collage gives nine tools.
        PanelHost.hosts[EditorCallback.CropMode::class.java] = EditorCallback.CropMode.Collage
        PanelHost.hosts[BeautyHost::class.java] = PanelHost.recorder(BeautyHost::class.java)
        // Advances the main looper's clock by 300 ms before any tap.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS)
        val strip = list(host.show(CategoryFragment()), ViewIds.categoryList)
        // Collage: layout, background, shape, frame, decor, grid, sticker, paint, mosaic.
        assertEquals(9, strip.adapter!!.itemCount)
        // Position 2 opens the shape tool. The tap on position 5 straight after falls inside the
        // 200 ms window and is dropped.
        strip.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        strip.findViewHolderForAdapterPosition(5)!!.itemView.performClick()
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS)
        // After another 300 ms, the same tap on position 5 goes through and opens the grid.
        strip.findViewHolderForAdapterPosition(5)!!.itemView.performClick()
        // Only calls starting with open are compared, so other calls the strip makes do not
        // matter.
        assertEquals(listOf("openShape()", "openGrid()"), PanelHost.calls.filter { it.startsWith("open") })
    }

    @Test
    fun stickerRowHandsTheTappedCategoryToTheHost() {
        PanelHost.hosts[SimpleCallback::class.java] = PanelHost.recorder(SimpleCallback::class.java)
        val row = list(host.show(StickerFragment()), ViewIds.editor_multiple_sticker_recycler)
        assertEquals(3, row.adapter!!.itemCount)
        // An icon can come at the window's size (from Glide's cache of an earlier test): the row is laid out wide enough for all three.
        row.measure(android.view.View.MeasureSpec.makeMeasureSpec(8000, android.view.View.MeasureSpec.EXACTLY),
            android.view.View.MeasureSpec.makeMeasureSpec(row.height, android.view.View.MeasureSpec.EXACTLY))
        row.layout(0, 0, 8000, row.height)
        // The second category's container gives exactly one onUpdate() call and nothing else.
        row.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<android.view.View>(ViewIds.categoryContainer).performClick()
        assertEquals(listOf("onUpdate()"), PanelHost.calls)
    }

    @Test
    fun colorPopupReportsThePickedColourAndConfirmsIt() {
        val popup = ColorPopupWindow(host, null, EditorCallback.ViewMode.DEFAULT)
        val picked = mutableListOf<Int>()
        var confirmed: Int? = null
        popup.setListener(object : ColorPopupWindow.ColorPickListener {
            override fun onColorChanged(color: Int, update: editor.ColorItem) { picked.add(color) }
            override fun onConfirm(color: Int) { confirmed = color }
        })
        // The content is sized to 1000 by 1000 so the picker has a real width for the touch below.
        popup.showAt(host.window.decorView)
        val root = popup.contentView
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY),
            android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1000, 1000)
        val picker = root.findViewById<android.view.View>(ViewIds.colorPicker)
        // Top right of the square at hue 0 is pure red.
        picker.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, picker.width.toFloat(), 0f, 0))
        // Confirm reports the colour and dismisses the popup.
        root.findViewById<android.view.View>(ViewIds.confirmButton).performClick()
        // Exactly one change event, from the single touch down.
        assertEquals(listOf(android.graphics.Color.RED), picked)
        assertEquals(android.graphics.Color.RED, confirmed)
        assertFalse(popup.isShowing)
    }

    @Test
    fun tunePanelListsTheAdjustmentsAndHandsTheSliderValueToTheHost() {
        PanelHost.hosts[EditorCallback.CropMode::class.java] = EditorCallback.CropMode.Single
        PanelHost.hosts[app.editor.ItemProvider::class.java] = PanelHost.recorder(app.editor.ItemProvider::class.java)
        val panel = host.show(CategoryTuneFragment()) as CategoryTuneFragment
        val tools = list(panel, ViewIds.tuneRecyclerView)
        // The adjustments load off the main thread.
        repeat(50) { if (tools.adapter!!.itemCount == 0) { Thread.sleep(20); ShadowLooper.idleMainLooper() } }
        // The loop above polls up to 50 × 20 ms = 1 s for the adjustments and stops sleeping once
        // any are listed.
        assertTrue(tools.adapter!!.itemCount > 1)
        // Relayout binds the rows, so position 1 has a holder.
        host.relayout()
        tools.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<android.view.View>(ViewIds.toolContainer).performClick()
        val bar = panel.requireView().findViewById<android.widget.SeekBar>(ViewIds.tuneSeekBar)
        // Calls the listener directly as a user change to 30, as the seek bar would.
        panel.onProgressChanged(bar, 30, true)
        // The value is read from the label rather than assumed. The sent intensity must equal it
        // over 100, so a label of 30 means 0.3.
        val shown = panel.requireView().findViewById<TextView>(ViewIds.tuneValue).text.toString().toInt()
        // Takes the arguments of the last filterItems call; its first argument is the list of
        // filters.
        val sent = PanelHost.received[PanelHost.calls.indexOfLast { it.startsWith("filterItems") }][0] as List<*>
        val item = sent[0] as app.filter.SketchFilterItem
        assertEquals(shown / 100f, item.intensity, 0.0001f)
    }

    @Test
    fun ratioPanelHandsTheChosenRatioToThePosterHost() {
        PanelHost.hosts[LayerHost::class.java] = PanelHost.recorder(LayerHost::class.java)
        val ratios = list(host.show(PosterRatioFragment()), ViewIds.ratioRecycler)
        // Nine ratios are offered.
        assertEquals(9, ratios.adapter!!.itemCount)
        // The third ratio's icon gives exactly one call, setLayerItem with index 2 as its first
        // argument.
        ratios.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<android.view.View>(ViewIds.iconView).performClick()
        assertEquals(1, PanelHost.calls.size)
        assertTrue(PanelHost.calls[0].startsWith("setLayerItem(2,"))
    }

    @Test
    fun collageTabsHandBackTheLayoutAndCycleTheBorder() {
        PanelHost.hosts[OverlayCallback::class.java] = PanelHost.recorder(OverlayCallback::class.java)
        // imageSize 3 selects the layout tabs for three images.
        val panel = EditorCollageFragment().apply { arguments = Bundle().apply { putInt("imageSize", 3) } }
        val tabs = list(host.show(panel), ViewIds.editor_multiple_collage_recycler)
        // Border, ratio and edit, then one row, one column and a grid for three images.
        assertEquals(6, tabs.adapter!!.itemCount)
        // Tap 4, the column layout, gives onItemSelected ending in 1,false. Tap 0, the border,
        // gives onSizeChanged starting at 40. Tap 2, edit, gives onOverlayChanged. Each tap makes
        // one call.
        tabs.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        tabs.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        tabs.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(3, PanelHost.calls.size)
        assertTrue(PanelHost.calls[0], PanelHost.calls[0].matches(Regex("onItemSelected\\(.+,1,false\\)")))
        assertTrue(PanelHost.calls[1], PanelHost.calls[1].startsWith("onSizeChanged(40,"))
        assertTrue(PanelHost.calls[2].startsWith("onOverlayChanged("))
    }

    /**
     * Writes a blank PNG of the given size to the cache and returns its file Uri.
     */
    private fun picture(name: String, w: Int, h: Int): Uri {
        val file = File(host.cacheDir, name)
        file.outputStream().use { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /**
     * Builds the type-switch dialog for one picture in collage mode. The two title strings are the
     * ones the test later expects on the new editor's intent.
     */
    private fun switchDialog(uri: Uri) = PopupTypeSwitchDialog(host, listOf(uri), EditorCallback.CropMode.Collage,
        AppCompatImageView(host), EditorCallback.ViewMode.DEFAULT, "collage", null, "", "download title", "", "jump title", 0, "", false, false)

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun typeSwitchRelaunchesTheEditorAsPosterUnlessTheImageIsLong() {
        // A 10 by 40 picture is four times as tall as it is wide. Choosing poster for it starts
        // nothing and leaves the host open.
        val long = switchDialog(picture("long.png", 10, 40))
        long.show()
        long.findViewById<android.view.View>(ViewIds.posterOptionLayout).performClick()
        assertNull(shadowOf(host).nextStartedActivity)
        assertFalse(host.isFinishing)

        // A 20 by 20 picture passes, so choosing poster relaunches the editor and finishes the
        // host.
        val dialog = switchDialog(picture("square.png", 20, 20))
        dialog.show()
        dialog.findViewById<android.view.View>(ViewIds.posterOptionLayout).performClick()
        val started = shadowOf(host).nextStartedActivity
        assertEquals("com.fenvaro.lib.photos.editor.PhotoEditorActivity", started.component!!.className)
        // the stored labels reach the new editor under the keys it reads them from
        assertEquals("download title", started.getStringExtra("key_download_tip_title"))
        assertEquals("jump title", started.getStringExtra("key_jump_app_tip_title"))
        assertTrue(host.isFinishing)
    }

    @Test
    fun skinPanelBrushesInHandModeAndSavesTheBrushedResultOnConfirm() {
        PanelHost.hosts[app.editor.FilterControl::class.java] =
            PanelHost.recorder(app.editor.FilterControl::class.java, mapOf("getItems" to emptyList<Any>(), "undo" to 2))
        val panel = host.show(CategorySkinFragment())
        val view = panel.requireView()
        // Drops what showing the panel logged, so only the steps below are compared.
        PanelHost.calls.clear()
        PanelHost.received.clear()
        view.findViewById<android.widget.SeekBar>(ViewIds.skin_intensity_seekbar).progress = 60
        view.findViewById<android.view.View>(ViewIds.skin_hand_mode).performClick()
        view.findViewById<android.view.View>(ViewIds.skin_undo).performClick()
        view.findViewById<android.view.View>(ViewIds.skin_confirm).performClick()
        // Six calls in order, compared by name only; their arguments sit in received at the same
        // index.
        assertEquals(listOf("setAdjusting", "setFilterAt", "undo", "apply", "getItems", "setAutoSmooth"),
            PanelHost.calls.map { it.substringBefore('(') })
        // Index 1 is setFilterAt. Its item carries the slider's 60 as 0.6, and its second argument
        // is 5.
        val brushed = PanelHost.received[1][0] as app.filter.SketchFilterItem
        assertEquals("60", view.findViewById<TextView>(ViewIds.skin_intensity_value).text.toString())
        assertEquals(0.6f, brushed.intensity, 0.0001f)
        assertEquals(5, PanelHost.received[1][1])
        // Index 5 is setAutoSmooth, called with false.
        assertEquals(listOf(false), PanelHost.received[5])
        // Undo answered 2: only undo stays enabled.
        assertFalse(view.findViewById<android.view.View>(ViewIds.skin_redo).isEnabled)
    }

    /**
     * Polls up to 100 × 20 ms = 2 s for rows, then runs relayout even if none arrived.
     */
    private fun waitForRows(list: RecyclerView, relayout: () -> Unit) {
        repeat(100) { if (list.adapter!!.itemCount == 0) { Thread.sleep(20); ShadowLooper.idleMainLooper() } }
        relayout()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun layersPopupListsTheLayersHidesAndRemovesThemAndAsksBeforeMerging() {
        // A 400 by 400 frame, then three layers from bottom to top: an image layer, a text layer
        // holding one picture content, and an image layer holding the text Hi.
        val editor = app.resources.EditorConfig(host)
        editor.onFrameChanged(true, 400f, 400f, 1f, 0f, true)
        editor.addLayer(app.layer.ImageLayer2(host, editor))
        val pictures = app.layer.TextLayer(host, editor)
        val picture = app.cutout.sticker.TextContent(pictures,
            android.graphics.drawable.BitmapDrawable(host.resources, Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)))
        pictures.addChild(picture)
        editor.addLayer(pictures)
        val texts = app.layer.ImageLayer2(host, editor)
        texts.setElement(app.cutout.sticker.TextElement(texts).apply { append("Hi") })
        editor.addLayer(texts)

        val popup = LayerPopupWindow(host, Uri.EMPTY, editor.layerManager, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
        var merged = 0
        // Counts merge confirmations.
        popup.setListener { merged++ }
        popup.showAt(host.window.decorView, 0, true)
        val root = popup.contentView
        // Exact width 600 and height at most 1000, so the root takes its content's height and the
        // rows bind.
        val layout = {
            root.measure(android.view.View.MeasureSpec.makeMeasureSpec(600, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.AT_MOST))
            root.layout(0, 0, 600, root.measuredHeight)
        }
        val rows = root.findViewById<RecyclerView>(ViewIds.layerList)
        waitForRows(rows, layout)
        // The bottom layer is not listed; the top one comes first.
        assertEquals(2, rows.adapter!!.itemCount)
        // Row 0 is the top layer, texts, and its visibility button hides it.
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(ViewIds.layerItemVisibility).performClick()
        assertFalse(texts.isVisible)
        // Row 1 is pictures. Remove clears its content and drops it from the layer manager,
        // leaving one row.
        rows.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<android.view.View>(ViewIds.layerItemRemove).performClick()
        assertNull(pictures.textContent)
        assertFalse(editor.layerManager.layers.contains(pictures))
        assertEquals(1, rows.adapter!!.itemCount)

        // Add asks for confirmation in a dialog. Confirming calls the listener once and closes the
        // dialog.
        root.findViewById<android.view.View>(ViewIds.layerAdd).performClick()
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        dialog.findViewById<android.view.View>(ViewIds.dialog_confirm_layout).performClick()
        assertEquals(1, merged)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun filterPanelListsTheCategoriesAndHandsTheChosenLutToTheHost() {
        PanelHost.hosts[EditorCallback.CropMode::class.java] = EditorCallback.CropMode.Single
        PanelHost.hosts[app.editor.ItemProvider::class.java] =
            PanelHost.recorder(app.editor.ItemProvider::class.java, mapOf("filterItems" to emptyList<Any>()))
        val panel = host.show(FilterPanelFragment())
        val categories = list(panel, ViewIds.categoryList)
        // Original, film, black and white, and art (offered for a single image).
        assertEquals(4, categories.adapter!!.itemCount)
        // Selects the second category, film; relayout then binds its presets.
        categories.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        host.relayout()
        val presets = list(panel, ViewIds.itemList)
        assertEquals(4, presets.adapter!!.itemCount)
        // The third preset sends a filter list whose single LUT item uses lutFilmCool.
        presets.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val sent = PanelHost.received[PanelHost.calls.indexOfLast { it.startsWith("filterItems") }][0] as List<*>
        val lut = sent.filterIsInstance<app.filter.SketchFilterItem>().single { it.filterId == app.imageprocess.ImageProcess.FilterType.LUT }
        assertEquals(app.resources.DrawableIds.lutFilmCool, lut.lut)
        // The leading entry is the original image: the host's templates come back.
        presets.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("getTemplates()", PanelHost.calls.last())
    }

    @Test
    fun fxTabHandsTheStyleAndItsSliderStrengthToTheHost() {
        PanelHost.hosts[EditorCallback.CropMode::class.java] = EditorCallback.CropMode.Collage
        PanelHost.hosts[app.editor.ItemProvider::class.java] =
            PanelHost.recorder(app.editor.ItemProvider::class.java, mapOf("filterItems" to emptyList<Any>()))
        val panel = host.show(StyleFilterFragment()) as StyleFilterFragment
        // Collage: no art category.
        assertEquals(3, list(panel, ViewIds.categoryList).adapter!!.itemCount)
        // Selects the third category, then the second style in it.
        list(panel, ViewIds.categoryList).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        host.relayout()
        list(panel, ViewIds.styleList).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val bar = panel.requireView().findViewById<android.widget.SeekBar>(ViewIds.intensitySeekBar)
        bar.progress = 40
        // The strength is sent when tracking stops, so a progress of 40 arrives as 0.4.
        panel.onStopTrackingTouch(bar)
        val sent = PanelHost.received[PanelHost.calls.indexOfLast { it.startsWith("filterItems") }][0] as List<*>
        // single() requires the style to be sent as the only filter.
        val lut = sent.single() as app.filter.SketchFilterItem
        assertEquals(app.resources.DrawableIds.lutBwSoft, lut.lut)
        assertEquals(0.4f, lut.intensity, 0.0001f)
    }

    @Test
    fun splicingListShowsTheGroupsCoversAndHandsTheTappedLayoutToTheHost() {
        val repository = repository.CutoutRepositoryProvider.getInstance(host).repository
        // Three covers: two in splicingCollage2 and one in splicingCollage3.
        repository.save("splicing_cover", listOf(
            poster.DownloadableItem(1, "splicing_cover", "a").apply { groupName = "splicingCollage2"; highResPath = "file:///a.png" },
            poster.DownloadableItem(2, "splicing_cover", "b").apply { groupName = "splicingCollage2"; highResPath = "file:///b.png" },
            poster.DownloadableItem(3, "splicing_cover", "c").apply { groupName = "splicingCollage3"; highResPath = "file:///c.png" }))
        // What getFilters returns: layouts 10 and 11 under keys 0 and 1.
        val layouts = device.navigation.IdMap<editor.splicing.SplicingLayout>().apply {
            put(0, editor.splicing.SplicingLayout(10))
            put(1, editor.splicing.SplicingLayout(11))
        }
        PanelHost.hosts[app.editor.FilterHost::class.java] = PanelHost.recorder(app.editor.FilterHost::class.java, mapOf("getFilters" to layouts))
        // splicingImageSize 2 lists only the splicingCollage2 covers, hence two rows.
        val panel = SplicingCategoryFragment().apply { arguments = Bundle().apply { putInt("splicingImageSize", 2) } }
        val covers = list(host.show(panel), ViewIds.coverList)
        waitForRows(covers) { host.relayout() }
        assertEquals(2, covers.adapter!!.itemCount)
        covers.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val added = PanelHost.calls.indexOfFirst { it.startsWith("addFilter") }
        // Tapping the second cover sends its layout (valueAt(1)), its high-resolution path,
        // position 1 and true.
        assertEquals(listOf(layouts.valueAt(1), "file:///b.png", 1, true), PanelHost.received[added])
    }

    @Test
    fun posterListShowsTheGroupsCoversAndHandsTheTappedOneToTheHost() {
        val repository = repository.CutoutRepositoryProvider.getInstance(host).repository
        repository.save("poster_cover", listOf(
            poster.PosterSticker(1, "poster_cover", "a").apply { groupName = "posterCollage2"; highResPath = "file:///a.png" },
            poster.PosterSticker(2, "poster_cover", "b").apply { groupName = "posterCollage2"; highResPath = "file:///b.png" }))
        // What getStickers returns: layouts 20 and 21 under keys 0 and 1.
        val layouts = device.navigation.IdMap<app.poster.PosterLayout>().apply {
            put(0, app.poster.PosterLayout(20))
            put(1, app.poster.PosterLayout(21))
        }
        PanelHost.hosts[app.editor.StickerHost::class.java] = PanelHost.recorder(app.editor.StickerHost::class.java, mapOf("getStickers" to layouts))
        val panel = PosterCoverFragment().apply {
            arguments = Bundle().apply { putInt("posterImageSize", 2); putBoolean("isNewMultiple", true) }
        }
        val covers = list(host.show(panel), ViewIds.posterRecycler)
        waitForRows(covers) { host.relayout() }
        assertEquals(2, covers.adapter!!.itemCount)
        covers.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Keeps the argument lists whose call at the same index is addSticker; exactly one is
        // expected.
        val added = PanelHost.received.filterIndexed { i, _ -> PanelHost.calls[i].startsWith("addSticker") }
        assertEquals(listOf(listOf(layouts.valueAt(1), "file:///b.png", 1)), added)
    }

    @Test
    fun borderPanelHandsTheBorderWidthAndRatioBackAndOpensTheBackgroundPanel() {
        PanelHost.hosts[app.editor.EffectCallback::class.java] = PanelHost.recorder(app.editor.EffectCallback::class.java)
        PanelHost.hosts[LayerHost::class.java] = PanelHost.recorder(LayerHost::class.java)
        val panel = host.show(CollageBorderFragment()) as CollageBorderFragment
        val view = panel.requireView()
        // A slider value of 30 is passed directly and comes back as onFinish(30).
        panel.onProgressChanged(view.findViewById(ViewIds.editor_borderOuterSeekBar), 30, true)
        val tabs = list(panel, ViewIds.editor_collage_edit_recycler)
        // Border, background, ratio.
        assertEquals(3, tabs.adapter!!.itemCount)
        // Opens the ratio tab, then relayout binds its list.
        tabs.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        host.relayout()
        val ratios = list(panel, ViewIds.editor_collage_edit_radio_recycler)
        // The fourth ratio gives onItemChanged with AspectRatio.ThreeToFour as its second
        // argument, followed by setLayerItem.
        ratios.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<android.view.View>(ViewIds.iconView).performClick()
        // The background tab gives onViewAttached; idling then commits the background fragment.
        tabs.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        ShadowLooper.idleMainLooper()
        // Names only, except onFinish, whose full text is kept so that the 30 is checked as well.
        assertEquals(listOf("onFinish(30)", "onItemChanged", "setLayerItem", "onViewAttached"), PanelHost.calls.map { it.substringBefore("(" ).let { n -> if (n == "onFinish") it else n } })
        assertEquals(AspectRatio.ThreeToFour, PanelHost.received[1][1])
        // The cast throws if no fragment carries that tag or if it is not a CameraInfo.
        val background = panel.parentFragmentManager.findFragmentByTag("CategoryBackgroundFragment") as CameraInfo
        assertTrue(background.childFragmentManager.fragments.single() is MultipleFreeBackgroundFragment)
    }
}
