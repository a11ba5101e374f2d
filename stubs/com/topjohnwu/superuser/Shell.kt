// Stand-in for the part of libsu (com.topjohnwu.superuser) that the app calls; no registry here serves libsu.
// Each job writes its commands as UTF-8 to a new `sh` process; the shell is root when `id -u` prints 0.
// The builder's flags and timeout have nothing to set on a plain `sh`.
package com.topjohnwu.superuser

import kotlin.concurrent.thread

abstract class CallbackList<E> : java.util.AbstractList<E>() {
    abstract fun onAddElement(e: E)
    override fun add(element: E): Boolean { onAddElement(element); return true }
    override fun get(index: Int): E = throw IndexOutOfBoundsException()
    override val size get() = 0
}

class Shell private constructor() {
    val isRoot: Boolean by lazy { cmd("id -u").exec().out == listOf("0") }

    class Builder private constructor() {
        fun setFlags(flags: Int) = this
        fun setTimeout(seconds: Long) = this
        companion object { fun create() = Builder() }
    }

    class Result(val out: MutableList<String>, val code: Int) {
        val isSuccess get() = code == 0
    }

    class Job(private val commands: Array<out String>) {
        private var out: MutableList<String> = ArrayList()
        private var err: MutableList<String> = ArrayList()

        fun to(stdout: MutableList<String>, stderr: MutableList<String>) = apply { out = stdout; err = stderr }

        fun exec(): Result {
            val p = ProcessBuilder("sh").start()
            val errReader = thread { p.errorStream.bufferedReader(Charsets.UTF_8).forEachLine { err.add(it) } }
            p.outputStream.writer(Charsets.UTF_8).use { w -> commands.forEach { w.write(it + "\n") } }
            p.inputStream.bufferedReader(Charsets.UTF_8).forEachLine { out.add(it) }
            errReader.join()
            return Result(out, p.waitFor())
        }
    }

    companion object {
        const val FLAG_MOUNT_MASTER = 2
        var enableVerboseLogging = false
        private val main by lazy { Shell() }

        fun setDefaultBuilder(builder: Builder) {}
        fun getShell() = main
        fun cmd(vararg commands: String) = Job(commands)
    }
}
