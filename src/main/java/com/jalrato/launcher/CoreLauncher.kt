package com.jalrato.launcher

import android.content.Context
import com.topjohnwu.superuser.CallbackList
import com.topjohnwu.superuser.Shell
import java.io.File

/** 核心的检测、同步 (/data/adb/核心) 与以 Root 启动. */
object CoreLauncher {
    private const val DIR = "/data/adb/核心"
    private const val CORE = "$DIR/GT.sh"
    private const val VERSION = "$DIR/core.version"

    fun isAssetReady(ctx: Context) = assetSize(ctx) > 0

    fun assetSize(ctx: Context): Long =
        runCatching { ctx.assets.open("GT.sh").use { it.skip(Long.MAX_VALUE) } }.getOrDefault(-1)

    fun haveRoot() = Shell.getShell().isRoot

    fun readAssetCoreVersion(ctx: Context): Int =
        runCatching { ctx.assets.open("core.version").reader().readText().trim().toInt() }.getOrDefault(0)

    fun readInstalledCoreVersion(): Int =
        Shell.cmd("cat $VERSION").exec().out.firstOrNull()?.trim()?.toIntOrNull() ?: -1

    fun isInstalled() = Shell.cmd("[ -f $CORE ]").exec().isSuccess

    /** 资源 → 缓存 → Root 拷到 [CORE] (755), 并写入 [ver]. */
    fun install(ctx: Context, ver: Int, log: (String) -> Unit): Boolean {
        val tmp = File(ctx.cacheDir, "GT.sh")
        try {
            ctx.assets.open("GT.sh").use { input -> tmp.outputStream().use { input.copyTo(it) } }
        } catch (e: Exception) {
            log("[安装] 读取 assets/GT.sh 失败: $e"); return false
        }
        log("[安装] 拷贝 ${tmp.length()} 字节 → $CORE")
        val r = Shell.cmd(
            "exec 2>&1", "set -e", "mkdir -p $DIR", "cp '${tmp.absolutePath}' $CORE",
            "chmod 755 $CORE", "echo $ver > $VERSION",
        ).exec()
        tmp.delete()
        if (!r.isSuccess) log("[安装] 失败 (code=${r.code}): ${r.out.joinToString(" ")}")
        return r.isSuccess
    }

    /** 以 Root 运行核心, 逐行回调 stdout / stderr, 核心退出后返回. */
    fun launch(
        card: String, remember: Boolean, driverType: Int,
        onLogStdout: (String) -> Unit, onLogStderr: (String) -> Unit,
    ) {
        val quoted = "'" + card.replace("'", "'\\''") + "'"
        Shell.cmd("cd $DIR && ./GT.sh $quoted ${if (remember) 1 else 0} $driverType")
            .to(lines(onLogStdout), lines(onLogStderr)).exec()
    }

    private fun lines(cb: (String) -> Unit) = object : CallbackList<String>() {
        override fun onAddElement(e: String) = cb(e)
    }
}
