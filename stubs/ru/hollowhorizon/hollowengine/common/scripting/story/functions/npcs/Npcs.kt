// Mod engine stand-in, not the real one.
package ru.hollowhorizon.hollowengine.common.scripting.story.functions.npcs

import net.minecraft.world.item.ItemStack
import ru.hollowhorizon.hollowengine.common.entities.NpcEntity
import ru.hollowhorizon.hollowengine.common.scripting.nodes.NodeScript
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

val Int.sec get() = this * 20
val Double.sec get() = Math.round(this * 20).toInt()

suspend fun NodeScript.wait(ticks: Int) = suspendCoroutine<Unit> { binding.after(ticks) { it.resume(Unit) } }

fun NpcEntity.dropItem(stack: ItemStack) = level().dropped.add(stack)

fun NpcEntity.countItems(filter: (ItemStack) -> Boolean) = inventory.items.filter(filter).sumOf { it.count }

fun NpcEntity.giveItems(stacks: List<ItemStack>) = stacks.filterNot { inventory.add(it) }

fun NpcEntity.takeItems(filter: (ItemStack) -> Boolean, count: Int): List<ItemStack> {
    var left = count
    return inventory.items.withIndex().filter { !it.value.isEmpty() && filter(it.value) }.mapNotNull { (slot, stack) ->
        val taken = minOf(left, stack.count)
        left -= taken
        inventory.items[slot] = stack.copy(count = stack.count - taken)
        stack.copy(count = taken).takeIf { taken > 0 }
    }
}
