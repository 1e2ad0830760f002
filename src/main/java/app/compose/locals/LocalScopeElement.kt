/*
 * A modifier element that receives a LocalScope through provideScope.
 */
package app.compose.locals

import androidx.compose.ui.Modifier

interface LocalScopeElement : Modifier.Element {
    fun provideScope(scope: LocalScope)
}
