/*
 * Four lifecycle states of the core, held in LauncherUiState.status.
 */
package com.jalrato.launcher

enum class CoreStatus { Idle, Starting, Running, Failed }
