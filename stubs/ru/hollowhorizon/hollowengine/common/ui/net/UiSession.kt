// Mod engine stand-in, not the real one.
package ru.hollowhorizon.hollowengine.common.ui.net

import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.SimpleContainer
import net.minecraft.world.item.ItemStack
import ru.hollowhorizon.hollowengine.common.slots.NpcInventorySource

class UiSession {
    val zones = HashMap<String, SimpleContainer>()
    private val routes = HashMap<String, String>()
    private var closeAction = {}

    fun zone(name: String, source: NpcInventorySource) = zones.put(name, source.npc.inventory)

    fun quickMove(vararg moves: Pair<String, String>) = routes.putAll(moves)

    fun onClose(action: () -> Unit) {
        closeAction = action
    }

    fun close() {
        closeAction()
        closeAction = {}
        zones.clear()
    }

    fun shiftClick(zone: String, slot: Int) {
        val from = zones[zone]?.items ?: return
        val stack = from.getOrNull(slot) ?: return
        if (!stack.isEmpty() && zones[routes[zone]]?.add(stack) == true) from[slot] = ItemStack.EMPTY
    }
}

fun ServerPlayer.openUi(id: String, build: UiSession.() -> Unit) = UiSession().apply(build)
