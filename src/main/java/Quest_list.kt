/*
 * Lists the quests in order. Each quest has a title key, delivery tasks done one after another,
 * and reward stacks; the player's QUEST and TASK counters in Quests index into this list.
 */
import net.minecraft.world.item.ItemStack

class Quest_list {
    val quests = listOf(
        Quests.Quest(
            "lost_in_space.quest.hull_repair",
            listOf(deliver("minecraft:iron_ingot", 8), deliver("minecraft:redstone", 4)),
            listOf(ItemStack("minecraft:diamond", 2))
        ),
        Quests.Quest(
            "lost_in_space.quest.fuel",
            listOf(deliver("minecraft:coal", 16)),
            listOf(ItemStack("minecraft:ender_pearl", 1), ItemStack("minecraft:bread", 8))
        )
    )

    /**
     * Matches stacks by exact item id and needs count of them in total, as in
     * deliver("minecraft:coal", 16).
     */
    fun deliver(item: String, count: Int) = Quests.DeliverTask(Quests.Request({ it.item == item }, count))
}
