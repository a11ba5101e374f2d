package com.jalrato.launcher

import android.content.ClipboardManager
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.ViewModelProvider
import com.jalrato.launcher.data.Prefs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Drives MainActivity's screen through its semantics, with the stand-ins from stubs/, as root. */
@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    private val core = File("/data/adb/核心")

    @Before
    fun reset() = runBlocking {
        core.deleteRecursively()
        val ctx = RuntimeEnvironment.getApplication()
        Prefs.setCard(ctx, "", true)
        Prefs.setCleanOnStart(ctx, true)
        Prefs.setDriverType(ctx, 4)
    }

    /** Starts the app and waits for its start-up check to end. */
    private fun open() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { a ->
        until(a) { log(a).any { "[安装]" in it && ("跳过" in it || "就绪" in it || "失败" in it) } }
    }

    private fun until(a: MainActivity, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            assertTrue("timed out; log: ${log(a)}", System.currentTimeMillis() < end)
            Thread.sleep(20)
            nodes(a)
        }
    }

    private fun nodes(a: MainActivity): List<SemanticsNode> {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val compose = (a.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(0)
        fun walk(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::walk)
        return walk((compose as RootForTest).semanticsOwner.rootSemanticsNode)
    }

    private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text)

    private fun SemanticsNode.click() = config[SemanticsActions.OnClick].action!!()
    private fun texts(a: MainActivity) = nodes(a).flatMap { it.texts() }
    private fun vm(a: MainActivity) = ViewModelProvider(a)[LauncherViewModel::class.java]
    private fun state(a: MainActivity) = vm(a).ui.value
    private fun log(a: MainActivity) = state(a).log
    private fun toggles(a: MainActivity) = nodes(a).filter { SemanticsProperties.ToggleableState in it.config }

    private fun click(a: MainActivity, text: String) =
        nodes(a).first { n -> n.texts().any { text in it } && SemanticsActions.OnClick in n.config }.click()

    private fun type(a: MainActivity, text: String) =
        nodes(a).first { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!(AnnotatedString(text))

    @Test
    fun startUpInstallsTheCoreThenSkipsTheSync() {
        val a = open()
        val shown = texts(a)
        listOf("JalraTo 启动器", "卡密", "启动", "未启动", "日志").forEach { assertTrue(it, it in shown) }
        assertTrue(shown.any { it.endsWith("[资源] assets/GT.sh 就绪, ${File("stubs/assets/GT.sh").length()} 字节") })
        assertTrue(shown.any { it.endsWith("[Root] 已授权") })
        assertTrue(shown.any { "需要同步 (asset=1, installed=-1, fileOk=false)" in it })
        assertEquals("1", File(core, "core.version").readText().trim())
        assertTrue(File(core, "GT.sh").canExecute())

        val again = open()
        assertTrue(log(again).any { it.endsWith("核心已是最新 (core.version=1), 跳过同步") })
        click(again, "清空")
        assertFalse(texts(again).any { "[资源]" in it })
    }

    @Test
    fun cardAndOptionsComeBackOnTheNextStart() {
        val a = open()
        type(a, "AB-12")
        assertFalse("AB-12" in texts(a))
        click(a, "显示")
        assertTrue("AB-12" in texts(a))
        toggles(a)[1].click()
        click(a, "6")
        vm(a).setDriverType(7)

        val b = open()
        click(b, "显示")
        assertTrue("AB-12" in texts(b))
        assertEquals(listOf(ToggleableState.On, ToggleableState.Off), toggles(b).map { it.config[SemanticsProperties.ToggleableState] })
        assertEquals(6, state(b).driverType)
        toggles(b)[0].click()
        assertEquals("", state(open()).card)
    }

    @Test
    fun startNeedsACardThenRunsTheCoreWhichRefusesIt() {
        val a = open()
        click(a, "启动")
        assertTrue("请先输入卡密" in texts(a))
        type(a, "AB'1 2")
        click(a, "启动")
        until(a) { state(a).status == CoreStatus.Failed }
        assertTrue(log(a).any { it.endsWith("[核心] 卡密验证失败: 授权服务拒绝") })
        assertTrue(log(a).any { it.endsWith("[核心] stand-in: card=**** (6 字符), remember=0, driver=4") })
        assertTrue(listOf("启动失败", "核心已退出").all { it in texts(a) })
        click(a, "启动")
        until(a) { log(a).count { it.endsWith("---- 开始启动 ----") } == 2 && state(a).status == CoreStatus.Failed }
    }

    @Test
    fun aRadarLineSetsRunningWithTheRoomCodeAndUrl() {
        val a = open()
        val url = "http://127.0.0.1:8080/radar?code=12345"
        File(core, "GT.sh").writeText("#!/bin/sh\necho \"房间已就绪 $url\"\n")
        type(a, "AB-12")
        click(a, "启动")
        until(a) { state(a).status == CoreStatus.Running }
        assertTrue(listOf("运行中", "房间码: 12345", "网址: $url").all { it in texts(a) })
        click(a, "复制")
        assertEquals("12345", a.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        assertEquals("已复制", ShadowToast.getTextOfLatestToast())
        click(a, "打开")
        val open = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to url, open.action to open.dataString)
    }
}
