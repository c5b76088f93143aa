// Minecraft stand-in, not the real one: no merging, no stack limit.
package net.minecraft.world

import net.minecraft.world.item.ItemStack

class SimpleContainer(slots: Int) {
    val items = MutableList(slots) { ItemStack.EMPTY }
    val size get() = items.size

    fun contents(): List<ItemStack> = items

    fun clear() = items.fill(ItemStack.EMPTY)

    fun resize(slots: Int) = items.drop(slots).filterNot { it.isEmpty() }.also {
        if (slots < size) items.subList(slots, size).clear() else repeat(slots - size) { items += ItemStack.EMPTY }
    }

    /**
     * Gives a Boolean; Minecraft's addItem returns the leftover stack.
     */
    fun add(stack: ItemStack) = items.indexOfFirst { it.isEmpty() }.let { if (it >= 0) items[it] = stack; it >= 0 }
}
