// Minecraft stand-in, not the real one.
package net.minecraft.world.item

data class ItemStack(val item: String, val count: Int) {
    /**
     * Minecraft's isEmpty also counts air.
     */
    fun isEmpty() = count <= 0

    companion object {
        val EMPTY = ItemStack("minecraft:air", 0)
    }
}
