/*
 * Holds one immutable snapshot of the launcher screen: card entry, option toggles, root and asset
 * checks, core status, error, code, url and log lines.
 */
package com.jalrato.launcher

import com.jalrato.launcher.data.Prefs

/**
 * Every field has a default, so LauncherUiState() is the starting screen: status Idle, no error
 * and an empty log; copy() can change single fields.
 */
data class LauncherUiState(
    val card: String = "",
    val rememberCard: Boolean = true,
    val cardVisible: Boolean = false,
    val cleanOnStart: Boolean = true,
    val driverType: Int = Prefs.DEFAULT_DRIVER_TYPE,
    val rootGranted: Boolean? = null,         // null = 未检测
    val assetReady: Boolean = false,
    // -1 = 大小未知
    val assetSize: Long = -1,
    val coreInstalled: Boolean = false,
    val status: CoreStatus = CoreStatus.Idle,
    val error: String? = null,
    val code: String? = null,
    val url: String? = null,
    val log: List<String> = emptyList(),
)
