// Mod engine stand-in, not the real one: runs blocks on the host's ticks.
package ru.hollowhorizon.hollowengine.common.scripting.nodes

import net.minecraft.server.MinecraftServer
import ru.hollowhorizon.hollowengine.common.entities.NpcEntity
import ru.hollowhorizon.hollowengine.common.entities.NpcInteractEvent
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

class NodeBinding(val server: MinecraftServer) {
    var now = 0
    private val timers = ArrayList<Pair<Int, () -> Unit>>()

    fun after(ticks: Int, action: () -> Unit) {
        timers += now + ticks to action
    }

    fun start(block: suspend () -> Unit) = block.startCoroutine(Continuation(EmptyCoroutineContext) { it.getOrThrow() })

    fun tick() {
        now++
        timers.filter { it.first <= now }.forEach {
            timers -= it
            it.second()
        }
    }
}

abstract class NodeScript(path: String, val binding: NodeBinding) {
    val server get() = binding.server
}

val Int.ticks get() = this

fun NodeScript.onStart(block: suspend () -> Unit) = binding.after(1) { binding.start(block) }

/** Starts the block every period ticks, a new run each time even while an earlier run still waits. */
fun NodeScript.onUpdate(period: Int, block: suspend () -> Unit): Unit = binding.after(period) {
    binding.start(block)
    onUpdate(period, block)
}

fun NpcEntity.onInteract(handler: (NpcInteractEvent) -> Unit) {
    interactHandlers += handler
}
