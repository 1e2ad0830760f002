package app.compose.locals

import androidx.compose.ui.g_2

interface LocalScopeElement : g_2.b_2 {
    /**
     * Hands this element the LocalScope used to resolve current values of locals.
     */
    fun provideScope(scope: LocalScope)
}
