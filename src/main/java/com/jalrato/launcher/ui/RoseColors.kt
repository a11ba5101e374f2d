/*
 * Defines the launcher's fixed, fully opaque ARGB palette; JalraToTheme maps most of it onto
 * Material roles of its dark scheme.
 */
package com.jalrato.launcher.ui

import androidx.compose.ui.graphics.Color

/** 主页 UI 用的色值 */
object RoseColors {
    /**
     * BgDeep is also applied to the status and navigation bars in JalraToTheme.
     */
    val BgDeep      = Color(0xFF180712)
    /**
     * Panel1 and Panel2 become the surface and surfaceVariant roles in RoseScheme.
     */
    val Panel1      = Color(0xFF240E16)
    val Panel2      = Color(0xFF341420)
    /**
     * Field, Line, Txt3, Ok and Warn are not mapped into RoseScheme, so MaterialTheme.colorScheme
     * does not expose them.
     */
    val Field       = Color(0xFF26101A)
    val FieldBorder = Color(0xFF4D2532)
    val Line        = Color(0xFF391524)
    val Txt         = Color(0xFFFFF5F7)
    val Txt2        = Color(0xFFF0C8D0)
    val Txt3        = Color(0xFFA8848E)
    val Accent      = Color(0xFFFB7185)
    val Accent2     = Color(0xFFFDA4AF)
    val AccentDeep  = Color(0xFFE11D48)
    val AccentInk   = Color(0xFF3D0817)
    val Ok          = Color(0xFF34D399)
    val Warn        = Color(0xFFFBBF24)
    val Err         = Color(0xFFEF4444)
}
