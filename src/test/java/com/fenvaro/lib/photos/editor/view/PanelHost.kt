package com.fenvaro.lib.photos.editor.view

import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.editor.EditorCallback
import java.lang.reflect.Proxy
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper

/**
 * A test host for the panels: an activity implementing EditorCallback whose getters hand out the
 * hosts a test puts in [hosts] (by the getter's return type); every call a panel makes on a host
 * made by [recorder] is written to [calls].
 */
class PanelHost : FragmentActivity(), EditorCallback by answering(EditorCallback::class.java) {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light)
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = CONTAINER })
    }

    /** Adds the panel, runs it to the screen and lays it out. */
    fun show(panel: Fragment): Fragment {
        supportFragmentManager.beginTransaction().add(CONTAINER, panel).commitNow()
        relayout()
        return panel
    }

    fun relayout() {
        val root = findViewById<FrameLayout>(CONTAINER)
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
            android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        ShadowLooper.idleMainLooper()
    }

    companion object {
        const val CONTAINER = 0x0e0f0001
        val hosts = mutableMapOf<Class<*>, Any>()
        val calls = mutableListOf<String>()
        /** The arguments of each recorded call, in the order of [calls]. */
        val received = mutableListOf<List<Any?>>()

        fun start(): PanelHost = Robolectric.buildActivity(PanelHost::class.java).setup().get()

        /** A host of type T that records each call as "name(args)" and answers [answers] by name. */
        fun <T> recorder(type: Class<T>, answers: Map<String, Any> = emptyMap()): T = type.cast(
            Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, m, args ->
                calls.add(m.name + "(" + (args?.joinToString(",") ?: "") + ")")
                received.add(args?.toList() ?: emptyList())
                answers[m.name] ?: default(m.returnType)
            })

        private fun <T> answering(type: Class<T>): T = type.cast(
            Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, m, _ ->
                hosts[m.returnType] ?: default(m.returnType)
            })

        private fun default(t: Class<*>): Any? = when (t) {
            java.lang.Boolean.TYPE -> false
            java.lang.Integer.TYPE -> 0
            java.lang.Float.TYPE -> 0f
            java.lang.Long.TYPE -> 0L
            java.lang.Double.TYPE -> 0.0
            else -> if (t.isEnum) t.enumConstants[0] else null
        }
    }
}
