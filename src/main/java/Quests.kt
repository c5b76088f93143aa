/*
 * Keeps per-player quest progress and a queue of reward deliveries. QUEST and TASK, read from the
 * player's data, index Quest_list.quests and that quest's tasks. pendingPickup finds a player
 * whose current task is covered, and completeTask advances the counters. After the last task,
 * completeTask queues a DeliveryJob that nextDelivery hands out and completeDelivery removes.
 */
import kotlinx.serialization.builtins.serializer
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.item.ItemStack
import ru.hollowhorizon.hollowengine.common.data.DataKey
import ru.hollowhorizon.hollowengine.common.data.Sync
import ru.hollowhorizon.hollowengine.common.data.data
import ru.hollowhorizon.hollowengine.common.scripting.annotations.Import

@Import(file = ["quest_list.kts", "localization.kts"])
class Quests(private val questList: Quest_list, private val localization: Localization) {
    val IS_CRATE = DataKey("is_crate", Boolean.serializer(), { false }, Sync.TRACKING)
    val CRATE_PROGRESS = DataKey("crate_progress", Int.serializer(), { 0 }, Sync.TRACKING)

    val QUEST = DataKey("quest", Int.serializer(), { 0 }, Sync.TRACKING)
    val TASK = DataKey("task", Int.serializer(), { 0 }, Sync.TRACKING)

    val deliveries = ArrayList<DeliveryJob>()
    val shipments = HashMap<ServerPlayer, MutableList<ItemStack>>()

    class Request(val filter: (ItemStack) -> Boolean, val count: Int)

    class DeliverTask(val request: Request)

    class Quest(val title: String, val tasks: List<DeliverTask>, val reward: List<ItemStack>)

    class DeliveryJob(val player: ServerPlayer, val stacks: List<ItemStack>, val label: String)

    fun currentDeliverTask(player: ServerPlayer): Pair<Quest, DeliverTask>? {
        // getOrNull gives null once QUEST passes the last quest, so a finished player has no task.
        // TASK is indexed directly and relies on completeTask resetting it.
        val quest = questList.quests.getOrNull(player.data[QUEST]) ?: return null
        return quest to quest.tasks[player.data[TASK]]
    }

    /**
     * The first player, in list order, whose current request is covered by count wins: 8 ingots
     * match the hull repair request for 8, and 7 give null.
     */
    fun pendingPickup(players: List<ServerPlayer>, count: ((ItemStack) -> Boolean) -> Int) = players.firstNotNullOfOrNull {
        val (quest, task) = currentDeliverTask(it) ?: return@firstNotNullOfOrNull null
        if (count(task.request.filter) >= task.request.count) Triple(it, quest, task) else null
    }

    fun completeTask(player: ServerPlayer, quest: Quest) {
        player.data[TASK] += 1
        // Hull repair has two tasks. TASK 0 becomes 1 and the method returns. From 1, TASK becomes
        // 2, so it resets to 0, QUEST becomes 1 and the diamonds are queued.
        if (player.data[TASK] < quest.tasks.size) return

        player.data[TASK] = 0
        player.data[QUEST] += 1
        deliveries += DeliveryJob(player, quest.reward, localization.storyText(player, quest.title))
    }

    /**
     * Oldest job first; jobs of players not in the list stay queued.
     */
    fun nextDelivery(players: List<ServerPlayer>) = deliveries.firstOrNull { it.player in players }

    fun completeDelivery(job: DeliveryJob) {
        // Removes by identity, since DeliveryJob is a plain class.
        deliveries -= job
    }

    fun rememberShipment(player: ServerPlayer, shipped: List<ItemStack>) {
        shipments.getOrPut(player) { ArrayList() } += shipped
    }

    fun notice(player: ServerPlayer, text: String) = player.sendSystemMessage(text)
}
