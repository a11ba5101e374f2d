/*
 * Wraps content in the launcher's rose Material 3 colour scheme and, outside previews, styles the
 * host Activity window with dark bar colours, light bar icons and drawing into display cutouts.
 */
package com.jalrato.launcher.ui

import android.app.Activity
import android.os.Build
import android.view.WindowManager
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Roles not listed keep the defaults that darkColorScheme supplies.
 */
private val RoseScheme = darkColorScheme(
    primary = RoseColors.Accent,
    onPrimary = RoseColors.AccentInk,
    primaryContainer = RoseColors.AccentDeep,
    onPrimaryContainer = RoseColors.Txt,
    secondary = RoseColors.Accent2,
    onSecondary = RoseColors.AccentInk,
    background = RoseColors.BgDeep,
    onBackground = RoseColors.Txt,
    surface = RoseColors.Panel1,
    onSurface = RoseColors.Txt,
    surfaceVariant = RoseColors.Panel2,
    onSurfaceVariant = RoseColors.Txt2,
    error = RoseColors.Err,
    onError = RoseColors.AccentInk,
    outline = RoseColors.FieldBorder,
)

@Composable
fun JalraToTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    val view = LocalView.current
    // Preview tools render in edit mode without a real Activity window, so the window changes are
    // skipped there.
    if (!view.isInEditMode) {
        // SideEffect runs after every successful composition, so these settings are reapplied on
        // each recomposition.
        SideEffect {
            val window = (view.context as Activity).window
            window.statusBarColor = RoseColors.BgDeep.toArgb()
            window.navigationBarColor = RoseColors.BgDeep.toArgb()
            // Turning light appearance off gives light bar icons, readable on the dark BgDeep
            // bars.
            WindowCompat.getInsetsController(window, view).apply {
                isAppearanceLightStatusBars = false
                isAppearanceLightNavigationBars = false
            }
            // Cutout modes exist from API 28; short edges lets content extend into a notch on the
            // short screen edges.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                window.attributes.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        }
    }
    MaterialTheme(colorScheme = RoseScheme, typography = MaterialTheme.typography, content = content)
}
