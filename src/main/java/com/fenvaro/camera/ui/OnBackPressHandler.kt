/*
 * Lets a composable handle system back presses through a dispatcher taken from a composition
 * local, with one callback registered while the composable stays in composition.
 */
package com.fenvaro.camera.ui

import androidx.activity.OnBackPressedCallback
import androidx.activity.OnBackPressedDispatcher
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.staticCompositionLocalOf
import kotlinx.coroutines.launch

/**
 * Has no default, so reading it without a provider throws IllegalStateException.
 */
internal val LocalBackDispatcher = staticCompositionLocalOf<OnBackPressedDispatcher> {
    error("No Back Dispatcher provided")
}

@Composable
internal fun BackPressHandler(
    onBackPressed: () -> Unit
) {
    // Lets the callback always call the newest lambda without being registered again.
    val currentOnBackPressed = rememberUpdatedState(onBackPressed)
    val scope = rememberCoroutineScope()

    // Created once per call site and always enabled, so it takes back presses for as long as it is
    // registered.
    val backCallback = remember {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                currentOnBackPressed.value()
            }
        }
    }

    val backDispatcher = LocalBackDispatcher.current

    // Keyed on the dispatcher, so a new dispatcher first removes the callback from the old one and
    // then adds it to the new one.
    DisposableEffect(backDispatcher) {
        backDispatcher.addCallback(backCallback)

        onDispose {
            backCallback.remove()
        }
    }
}
