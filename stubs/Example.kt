// Example host, not the real game: one player, the crate NPC, the scripts joined, 20 ticks a second, typed commands.
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.SimpleContainer
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec3
import ru.hollowhorizon.hollowengine.common.data.data
import ru.hollowhorizon.hollowengine.common.entities.NpcEntity
import ru.hollowhorizon.hollowengine.common.scripting.nodes.NodeBinding
import ru.hollowhorizon.hollowengine.common.scripting.story.functions.npcs.sec

class ExampleWorld {
    val server = MinecraftServer()
    val level = Level()
    val player = ServerPlayer("Player", level)
    val crate = NpcEntity(level, Vec3(0.0, 64.0, 0.0))
    val binding = NodeBinding(server)
    val localization = Localization()
    val questList = Quest_list()
    val quests = Quests(questList, localization)
    val node = Delivery_node("delivery_node.kts", binding, quests, questList, localization, server, crate)

    init {
        server.playerList.players += player
    }

    /**
     * Ticks run back to back with no pause between them, unlike a Minecraft server, which spaces
     * its 20 ticks a second in real time; 1.5 seconds gives 30 calls to tick.
     */
    fun run(seconds: Double) = repeat(seconds.sec) { binding.tick() }
}

fun SimpleContainer.show() =
    contents().withIndex().filter { !it.value.isEmpty() }.joinToString { "${it.index}: ${it.value.count} ${it.value.item}" }

fun main() = with(ExampleWorld()) {
    val help = "commands: give ITEM COUNT | open | put SLOT | take SLOT | close | wait SECONDS"
    val ui = { node.openSessions.lastOrNull() }
    println(help)
    while (true) {
        val words = (readLine() ?: break).trim().split(Regex("\\s+"))
        val number = words.last().toDoubleOrNull() ?: if (words.size == 1) 0.0 else { println(help); continue }
        when ("${words[0]} ${words.size}") {
            "give 3" -> player.inventory.add(ItemStack(words[1], number.toInt()))
            "open 1" -> crate.interact(player)
            "put 2" -> ui()?.shiftClick("player", number.toInt())
            "take 2" -> ui()?.shiftClick("crate", number.toInt())
            "close 1" -> ui()?.close()
            "wait 2" -> run(number)
            else -> { println(help); continue }
        }
        println("crate: ${listOf(node.HAS_CRATE, node.IS_OPEN, node.IS_FLYING).map { "${it.name}=${crate.data[it]}" }} [${crate.inventory.show()}]")
        println("${player.name}: crate progress ${player.data[quests.CRATE_PROGRESS]}, inventory [${player.inventory.show()}]")
    }
}
