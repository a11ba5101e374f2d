package com.jalrato.launcher

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.jalrato.launcher.data.Prefs
import com.topjohnwu.superuser.Shell
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.update

/**
 * 启动器主 ViewModel.
 *
 * 职责:
 *  - 维护 [LauncherUiState] 并通过 [ui] 暴露.
 *  - 启动时检测资源 / Root / 核心, 必要时自动同步核心.
 *  - 提供 [start] / [toggleCardVisible] / [setCard] / ...
 *  - 通过 [CoreLauncher] 执行 shell, 并从输出中解析房间码与 URL.
 */
class LauncherViewModel(app: Application) : AndroidViewModel(app) {

    private val ctx = app.applicationContext
    private val _ui = MutableStateFlow(LauncherUiState())
    val ui: StateFlow<LauncherUiState> = _ui.asStateFlow()

    init {
        // 让 libsu 静默.
        Shell.enableVerboseLogging = false
        Shell.setDefaultBuilder(
            Shell.Builder.create()
                .setFlags(Shell.FLAG_MOUNT_MASTER)
                .setTimeout(15)
        )

        // Prefs 响应式镜像: 把持久化的设置同步到 _ui.
        viewModelScope.launch {
            launch { Prefs.cardFlow(ctx).distinctUntilChanged().collect { v -> _ui.update { it.copy(card = v) } } }
            launch { Prefs.rememberCardFlow(ctx).collect { v -> _ui.update { it.copy(rememberCard = v) } } }
            launch { Prefs.cleanOnStartFlow(ctx).collect { v -> _ui.update { it.copy(cleanOnStart = v) } } }
            launch { Prefs.driverTypeFlow(ctx).collect { v -> _ui.update { it.copy(driverType = v) } } }
        }

        viewModelScope.launch {
            // 1) 资源就绪 + Root 检查.
            val assetReady = CoreLauncher.isAssetReady(ctx)
            val assetSize = CoreLauncher.assetSize(ctx)
            _ui.update { it.copy(assetReady = assetReady, assetSize = assetSize) }
            appendLog(
                if (assetReady) "[资源] assets/GT.sh 就绪, $assetSize 字节"
                else "[资源] assets/GT.sh 缺失, 请先编译核心并拷入"
            )

            val hasRoot = CoreLauncher.haveRoot()
            _ui.update { it.copy(rootGranted = hasRoot) }
            appendLog(if (hasRoot) "[Root] 已授权" else "[Root] 未授权 / 检测失败")

            // 2) 若已 Root + 已就绪, 自动补全 /data/adb/核心/GT.sh 到最新版本 (版本一致则跳过).
            if (hasRoot && assetReady) autoInstallCore()
        }
    }

    /**
     * 启动时检查核心: 仅在版本不一致或目标缺失时同步.
     * 成功则标记 coreInstalled, 失败则写入 error.
     */
    private suspend fun autoInstallCore() {
        val freshVer = CoreLauncher.readAssetCoreVersion(ctx)
        val curVer = CoreLauncher.readInstalledCoreVersion()
        val coreFileOk = CoreLauncher.isInstalled()
        val needsInstall = freshVer <= 0 || freshVer != curVer || !coreFileOk

        if (!needsInstall) {
            _ui.update { it.copy(coreInstalled = true) }
            appendLog("[安装] 核心已是最新 (core.version=$freshVer), 跳过同步")
            return
        }

        appendLog("[安装] 需要同步 (asset=$freshVer, installed=$curVer, fileOk=$coreFileOk) → /data/adb/核心/GT.sh")
        val ok = withContext(Dispatchers.IO) {
            CoreLauncher.install(ctx, freshVer, ::appendLog)
        }
        if (ok) {
            _ui.update { it.copy(coreInstalled = true) }
            appendLog("[安装] 核心已就绪, 可直接点 启动")
        } else {
            _ui.update { it.copy(coreInstalled = false, error = "核心安装失败") }
            appendLog("[安装] 失败, 见上方日志")
        }
    }

    // ---------------- 用户操作 ----------------

    fun setCard(v: String) {
        _ui.update { it.copy(card = v) }
        viewModelScope.launch {
            Prefs.setCard(ctx, v, _ui.value.rememberCard)
        }
    }

    fun toggleCardVisible() {
        _ui.update { it.copy(cardVisible = !it.cardVisible) }
    }

    fun setRememberCard(v: Boolean) {
        _ui.update { it.copy(rememberCard = v) }
        viewModelScope.launch { Prefs.setCard(ctx, _ui.value.card, v) }
    }

    fun setCleanOnStart(v: Boolean) {
        _ui.update { it.copy(cleanOnStart = v) }
        viewModelScope.launch { Prefs.setCleanOnStart(ctx, v) }
    }

    fun setDriverType(v: Int) {
        if (v !in Prefs.DRIVER_TYPES) return
        _ui.update { it.copy(driverType = v) }
        viewModelScope.launch { Prefs.setDriverType(ctx, v) }
    }

    fun clearLog() = _ui.update { it.copy(log = emptyList()) }

    /**
     * 启动核心.
     *
     * 核心尚未安装时先同步二进制, 然后拉起核心.
     */
    fun start() {
        val st = _ui.value
        if (st.status == CoreStatus.Starting || st.status == CoreStatus.Running) return
        if (st.card.isBlank()) {
            _ui.update { it.copy(error = "请先输入卡密") }
            return
        }
        if (!st.assetReady) {
            _ui.update { it.copy(error = "assets/GT.sh 缺失") }
            return
        }

        _ui.update {
            it.copy(
                status = CoreStatus.Starting,
                error = null,
                code = null,
                url = null,
            )
        }
        appendLog("---- 开始启动 ----")

        viewModelScope.launch(Dispatchers.IO) {
            // Root 检查
            val hasRoot = CoreLauncher.haveRoot()
            _ui.update { it.copy(rootGranted = hasRoot) }
            if (!hasRoot) {
                _ui.update { it.copy(status = CoreStatus.Failed, error = "无 Root 权限") }
                appendLog("[失败] 无 Root 权限"); return@launch
            }

            // 二进制同步
            if (!_ui.value.coreInstalled) {
                val assetVer = CoreLauncher.readAssetCoreVersion(ctx)
                val ok = CoreLauncher.install(ctx, assetVer, ::appendLog)
                if (!ok) {
                    _ui.update { it.copy(status = CoreStatus.Failed, error = "二进制同步失败") }
                    return@launch
                }
                _ui.update { it.copy(coreInstalled = true) }
            }

            // 切到主线程一次, 然后启动核心
            withContext(Dispatchers.Main) { }

            CoreLauncher.launch(
                card = st.card,
                remember = !st.cleanOnStart,
                driverType = st.driverType,
                onLogStdout = { line ->
                    appendLog(line)
                    parseRunningSignals(line)
                },
                onLogStderr = { line -> appendLog(line) },
            )
            // 核心退出却未给出房间 URL: 标记失败, 以便再次启动.
            _ui.update { if (it.status == CoreStatus.Starting) it.copy(status = CoreStatus.Failed, error = "核心已退出") else it }
        }
    }
    // ---------------- 内部 ----------------

    /** 解析一行输出: 抓取匹配的房间码与 URL. */
    private fun parseRunningSignals(line: String) {
        val m = ROOM_REGEX.find(line) ?: return
        _ui.update {
            it.copy(
                status = CoreStatus.Running,
                error = null,
                code = m.groupValues[1],
                url = m.value,
            )
        }
    }

    private fun appendLog(line: String) {
        val ts = TS_FMT.format(java.time.LocalTime.now())
        _ui.update { st -> st.copy(log = (st.log + "[$ts] $line").takeLast(MAX_LOG_LINES)) }
    }

    companion object {
        private const val MAX_LOG_LINES = 400
        private val TS_FMT = java.time.format.DateTimeFormatter.ofPattern("HH:mm:ss", java.util.Locale.US)
        private val ROOM_REGEX = Regex("""https?://[\w\-.:/]+/radar\?code=(\d{5})""")
    }
}
