/*
 * Checks the layer list adapter against a real editor session that holds two placeholder layers.
 * The list must show one row per layer, a tap on a row's label must make that layer current, and a
 * second layout must still show both rows.
 */
package com.fenvaro.lib.photos.editor

import android.view.View
import android.view.ContextThemeWrapper
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.layer.PlaceholderLayer
import app.resources.EditorConfig
import app.resources.ViewIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ToolAdapterTest {
    /**
     * AppCompat widgets need an AppCompat theme, so the application context is wrapped in one.
     */
    private val context = ContextThemeWrapper(
        RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat_Light)

    private fun layOut(list: RecyclerView) {
        // Exact 400 by 800 specs give the list a fixed size so that it binds rows, and idling the
        // looper runs posted work before children are counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 400, 800)
        ShadowLooper.idleMainLooper()
    }

    /** The layer list shows every layer, and tapping a layer's label makes it the current one. */
    @Test
    fun tappingALayerSelectsIt() {
        val session = EditorConfig(context)
        val first = PlaceholderLayer(context, session)
        val second = PlaceholderLayer(context, session)
        session.addLayer(first)
        session.addLayer(second)
        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = ToolAdapter(context, session.layerManager)
        layOut(list)
        // Both layers fit within 800 pixels, so both rows are laid out.
        assertEquals(2, list.childCount)

        list.getChildAt(0).findViewById<TextView>(ViewIds.layerLabel).performClick()

        // assertSame requires the very layer object added first, not just an equal one.
        assertSame(first, session.layerManager.currentLayer)
        // Laying out again after the tap checks that selecting a layer neither drops nor adds
        // rows.
        layOut(list)
        assertEquals(2, list.childCount)
    }
}
