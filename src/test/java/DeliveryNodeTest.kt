/*
 * Drives the delivery node through ExampleWorld's ticks and checks crate, player and quest state
 * afterwards. Each test gets a fresh world, so ticks start at zero. run advances time at 20 ticks
 * a second, and notices captures what is printed during a run, which is where player messages go
 * in this setup.
 */
import net.minecraft.world.item.ItemStack
import net.minecraft.world.phys.Vec3
import ru.hollowhorizon.hollowengine.common.data.data
import ru.hollowhorizon.hollowengine.common.npcs.HitboxMode
import java.io.*
import kotlin.test.*

class DeliveryNodeTest {
    val world = ExampleWorld()
    // Exactly the 8 ingots the first hull repair task asks for.
    val iron = ItemStack("minecraft:iron_ingot", 8)

    fun notices(seconds: Double) = ByteArrayOutputStream().also {
        val console = System.out
        System.setOut(PrintStream(it))
        world.run(seconds)
        System.setOut(console)
    }.toString()

    // The container keeps empty placeholders, so they are filtered out.
    fun stacks() = world.crate.inventory.contents().filterNot { it.isEmpty() }

    @Test
    fun start() = with(world) {
        // Slot 20 lies past the 18 slots the crate is expected to shrink to, so this iron is
        // expected among the dropped items.
        crate.inventory.items[20] = iron
        crate.data[node.IS_OPEN] = true
        // 0.05 seconds rounds to a single tick.
        run(0.05)
        assertEquals(listOf(18, false, true, HitboxMode.EMPTY), listOf(crate.inventory.size, crate.data[node.IS_OPEN], crate.data[quests.IS_CRATE], crate.hitboxMode))
        assertEquals(listOf(iron), level.dropped)
    }

    @Test
    fun interaction() = with(world) {
        // Without HAS_CRATE, interacting is expected to open no session.
        crate.interact(player)
        assertEquals(listOf(), node.openSessions)
        crate.data[node.HAS_CRATE] = true
        player.inventory.add(iron)
        crate.interact(player)
        val ui = node.openSessions.last()
        // Moves the player's slot 0 into the crate; the next shift-click moves it back.
        ui.shiftClick("player", 0)
        assertEquals(listOf(iron), stacks())
        ui.shiftClick("crate", 0)
        assertEquals(listOf(iron, true), listOf(player.inventory.items[0], crate.data[node.IS_OPEN]))
        ui.close()
        assertEquals(false, crate.data[node.IS_OPEN])
    }

    @Test
    fun progress() = with(world) {
        // The 3 ingots match the hull repair request and the dirt does not. Progress is expected
        // to stay 0 until HAS_CRATE is set.
        crate.inventory.add(iron.copy(count = 3))
        crate.inventory.add(ItemStack("minecraft:dirt", 5))
        run(1.0)
        assertEquals(0, player.data[quests.CRATE_PROGRESS])
        crate.data[node.HAS_CRATE] = true
        run(1.0)
        assertEquals(3, player.data[quests.CRATE_PROGRESS])
    }

    @Test
    fun emptyCrate() = with(world) {
        // With no crate for 19.5 s, DELIVER is expected to be set; within the next half second an
        // empty crate arrives with a notice and a blocking hitbox.
        run(19.5)
        assertEquals(true, crate.data[node.DELIVER])
        assertTrue("An empty crate has arrived" in notices(0.5))
        assertEquals(listOf(true, false, HitboxMode.BLOCKING), listOf(crate.data[node.HAS_CRATE], crate.data[node.DELIVER], crate.hitboxMode))
    }

    @Test
    fun pickupInAFlight() = with(world) {
        // 7 ingots fall short of 8, so the crate is expected to stay.
        crate.data[node.HAS_CRATE] = true
        crate.inventory.add(iron.copy(count = 7))
        run(2.0)
        assertEquals(true, crate.data[node.HAS_CRATE])
        crate.inventory.add(iron.copy(count = 3))
        crate.inventory.add(ItemStack("minecraft:dirt", 5))
        repeat(3) { crate.interact(player) }
        val ui = node.openSessions.first()
        node.openSessions.last().close()
        // Closing only the last of three sessions leaves IS_OPEN true.
        assertEquals(true, crate.data[node.IS_OPEN])
        run(1.0)
        ui.shiftClick("crate", 0)
        crate.interact(player)
        assertEquals(listOf(), node.openSessions)
        // With 10 ingots against 8, the run is expected to end all sessions and start the flight,
        // with the rotor loop at y 66, two blocks above the crate.
        assertEquals(listOf(false, true), listOf(crate.data[node.IS_OPEN], crate.data[node.IS_FLYING]))
        assertEquals(Vec3(0.0, 66.0, 0.0), level.loops[node.ROTOR_LOOP]?.position)
        // Only the 8 requested ingots count as shipped. TASK moves to 1, and the crate is expected
        // gone, empty and silent.
        assertTrue("Crate picked up for Hull Repair" in notices(15.5))
        assertEquals(8, quests.shipments.getValue(player).sumOf { it.count })
        assertEquals(listOf(false, 1), listOf(crate.data[node.HAS_CRATE], player.data[quests.TASK]))
        assertEquals(listOf(listOf<Any>(), null), listOf(stacks(), level.loops[node.ROTOR_LOOP]))
    }

    @Test
    fun delivery() = with(world) {
        // There is no de_de table, so English text is expected.
        player.language = "de_de"
        // Starting at the second task, the 4 redstone finish hull repair, and its diamonds are
        // expected within 40 s with no job left.
        player.data[quests.TASK] = 1
        crate.data[node.HAS_CRATE] = true
        crate.inventory.add(ItemStack("minecraft:redstone", 4))
        assertTrue("Reward delivered for Hull Repair" in notices(40.0))
        assertEquals(questList.quests[0].reward, stacks())
        assertEquals(listOf(), quests.deliveries)

        // A job waits for its offline player; a crate present is flown away first.
        crate.inventory.clear()
        // The fuel job queued next is skipped by nextDelivery until the player is back on the
        // list.
        server.playerList.players -= player
        quests.completeTask(player, questList.quests[1])
        run(1.0)
        assertEquals(false, crate.data[node.PICKUP])
        server.playerList.players += player
        run(1.0)
        assertEquals(true, crate.data[node.PICKUP])
        // The ender pearl and 8 bread are expected to reach the crate within 40 s.
        run(40.0)
        assertEquals(questList.quests[1].reward, stacks())

        // Not empty, so it stays though nobody needs it.
        run(80.0)
        assertEquals(true, crate.data[node.HAS_CRATE])
    }

    @Test
    fun retire() = with(world) {
        // With no stored QUEST the player still needs hull repair, so the crate is expected to
        // stay.
        crate.data[node.HAS_CRATE] = true
        run(80.0)
        assertEquals(true, crate.data[node.HAS_CRATE])
        // QUEST 2 is past both quests, so nobody needs the empty crate. PICKUP is expected to be
        // unset at 59 s, the crate gone by 75 s, and it is not expected back in the next 30 s.
        player.data[quests.QUEST] = 2
        run(59.0)
        assertEquals(false, crate.data[node.PICKUP])
        run(16.0)
        assertEquals(false, crate.data[node.HAS_CRATE])
        run(30.0)
        assertEquals(false, crate.data[node.HAS_CRATE])
    }
}
