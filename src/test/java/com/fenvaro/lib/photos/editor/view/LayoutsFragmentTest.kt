/*
 * Checks that tapping the first entry of the layouts panel makes it call selectTool on its
 * ToolPanel host with a two-entry ItemSet and position 0. The panel is opened in free crop mode
 * with imageSize 2. PanelHost supplies the crop mode and a recording ToolPanel through its shared
 * static maps, and those maps are cleared first.
 */
package com.fenvaro.lib.photos.editor.view

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import app.editor.EditorCallback
import app.editor.ToolPanel
import app.resources.ViewIds
import model.ItemSet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LayoutsFragmentTest {

    @Test
    fun freeModeHandsTheTappedLayoutToTheHost() {
        // These maps and lists live in PanelHost's companion object, so entries left by another
        // test would change the hosts handed out and the indexes that recorded calls land at.
        PanelHost.hosts.clear()
        PanelHost.calls.clear()
        PanelHost.received.clear()
        // hosts is keyed by a getter's return type, so every EditorCallback getter returning
        // CropMode answers Free.
        PanelHost.hosts[EditorCallback.CropMode::class.java] = EditorCallback.CropMode.Free
        PanelHost.hosts[ToolPanel::class.java] = PanelHost.recorder(ToolPanel::class.java)
        val host = PanelHost.start()
        val panel = LayoutsFragment().apply { arguments = Bundle().apply { putInt("imageSize", 2) } }
        host.show(panel)

        val layouts = panel.requireView().findViewById<RecyclerView>(ViewIds.editor_layout_center)
        assertTrue(layouts.adapter!!.itemCount > 0)
        layouts.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        // The two-image free layout, at the host's current position.
        val call = PanelHost.calls.indexOfFirst { it.startsWith("selectTool(") }
        // With the whole call list as the message, a failure shows what the panel called instead.
        assertTrue(PanelHost.calls.toString(), call >= 0)
        // received is filled in step with calls, so the same index gives the selectTool arguments.
        assertEquals(2, (PanelHost.received[call][0] as ItemSet).infos.size)
        assertEquals(0, PanelHost.received[call][1])
    }
}
