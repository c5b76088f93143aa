/*
 * Runs a drone-carried cargo crate on the NPC it is attached to. On each check it publishes every
 * player's delivery progress. Unless a flight is already running, it then picks up a crate holding
 * requested items, swaps in a delivery, brings an empty crate or retires an idle empty one. Each
 * flight goes through flight(), which holds droneBusy and the rotor sound for its whole suspended
 * duration, so checks and interactions skip while it runs. Crate state lives in tracked boolean
 * data keys on the NPC, and players reach the inventory through UI sessions kept in openSessions.
 */
import kotlinx.serialization.builtins.serializer
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer
import ru.hollowhorizon.hollowengine.common.data.DataKey
import ru.hollowhorizon.hollowengine.common.data.Sync
import ru.hollowhorizon.hollowengine.common.data.data
import ru.hollowhorizon.hollowengine.common.entities.NpcEntity
import ru.hollowhorizon.hollowengine.common.npcs.HitboxMode
import ru.hollowhorizon.hollowengine.common.scripting.annotations.Attach
import ru.hollowhorizon.hollowengine.common.scripting.annotations.Import
import ru.hollowhorizon.hollowengine.common.scripting.nodes.NodeBinding
import ru.hollowhorizon.hollowengine.common.scripting.nodes.NodeScript
import ru.hollowhorizon.hollowengine.common.scripting.nodes.ticks
import ru.hollowhorizon.hollowengine.common.scripting.nodes.onInteract
import ru.hollowhorizon.hollowengine.common.scripting.nodes.onStart
import ru.hollowhorizon.hollowengine.common.scripting.nodes.onUpdate
import ru.hollowhorizon.hollowengine.common.scripting.story.functions.effects.playLoop
import ru.hollowhorizon.hollowengine.common.scripting.story.functions.effects.stopLoop
import ru.hollowhorizon.hollowengine.common.scripting.story.functions.npcs.dropItem
import ru.hollowhorizon.hollowengine.common.scripting.story.functions.npcs.sec
import ru.hollowhorizon.hollowengine.common.scripting.story.functions.npcs.wait
import ru.hollowhorizon.hollowengine.common.scripting.story.functions.npcs.countItems
import ru.hollowhorizon.hollowengine.common.scripting.story.functions.npcs.giveItems
import ru.hollowhorizon.hollowengine.common.scripting.story.functions.npcs.takeItems
import ru.hollowhorizon.hollowengine.common.slots.NpcInventorySource
import ru.hollowhorizon.hollowengine.common.slots.playerZones
import ru.hollowhorizon.hollowengine.common.slots.slots
import ru.hollowhorizon.hollowengine.common.ui.net.UiSession
import ru.hollowhorizon.hollowengine.common.ui.net.openUi

@Attach(NpcEntity::class)
@Import(file = ["quests.kts", "quest_list.kts", "localization.kts"])
class Delivery_node(
    path: String,
    binding: NodeBinding,
    private val quests: Quests,
    private val questList: Quest_list,
    private val localization: Localization,
    minecraftServer: MinecraftServer,
    npc: NpcEntity
) : NodeScript(path, binding) {
    /**
     * The NPC itself is the crate, so every data key, inventory change and hitbox change below
     * applies to it.
     */
    val crate = npc

    /**
     * All keys default to false, and onStart resets every key except HAS_CRATE, so only the
     * crate's presence carries over into a new start.
     */
    val HAS_CRATE = DataKey("has_crate", Boolean.serializer(), { false }, Sync.TRACKING)
    val IS_OPEN = DataKey("is_open", Boolean.serializer(), { false }, Sync.TRACKING)
    val PICKUP = DataKey("pickup", Boolean.serializer(), { false }, Sync.TRACKING)
    val DELIVER = DataKey("deliver", Boolean.serializer(), { false }, Sync.TRACKING)
    val IS_FLYING = DataKey("is_flying", Boolean.serializer(), { false }, Sync.TRACKING)

    val CRATE_SLOTS = 18

    val PICKUP_TICKS = 14.6.sec
    val DELIVER_TICKS = 17.6.sec
    val LID_TICKS = 0.6.sec

    val ROTOR_LOOP = "lost_in_space:drone_rotor"
    val ROTOR_SOUND = "lost_in_space:audio/cargo_drone_rotor_loop.ogg"

    /**
     * idleTicks grows by this amount on each check and is compared against IDLE_BEFORE_PICKUP.
     */
    val CHECK_TICKS = 20
    val IDLE_BEFORE_PICKUP = 60.sec

    /**
     * Set and cleared only by flight().
     */
    var droneBusy = false
    var idleTicks = 0
    /**
     * Holds every crate UI currently open, so closeCrate can shut them all before the drone lifts
     * the crate.
     */
    val openSessions = ArrayList<UiSession>()

    init {
        onStart {
            crate.data[quests.IS_CRATE] = true

            // Any stacks that resize hands back are dropped by the NPC.
            if (crate.inventory.size != CRATE_SLOTS) {
                crate.inventory.resize(CRATE_SLOTS).forEach { crate.dropItem(it) }
            }

            // A start never happens mid-flight, so the transient lid, pickup, deliver and flying
            // flags are reset before the presence flag is applied.
            crate.data[IS_OPEN] = false
            crate.data[PICKUP] = false
            crate.data[DELIVER] = false
            crate.data[IS_FLYING] = false
            applyCratePresence(crate.data[HAS_CRATE] == true)
        }

        npc.onInteract { event ->
            val player = event.player as? ServerPlayer ?: return@onInteract
            // The crate cannot be opened while the drone is busy or when no crate is present.
            if (droneBusy) return@onInteract
            if (crate.data[HAS_CRATE] != true) return@onInteract

            crate.data[IS_OPEN] = true
            openSessions += player.openUi("lost_in_space:crate") {
                slots {
                    zone("crate", NpcInventorySource(crate))
                    playerZones(player)

                    quickMove("crate" to "player", "player" to "crate")
                }

                onClose {
                    // IS_OPEN stays true while any other player still has the crate open.
                    openSessions -= this
                    crate.data[IS_OPEN] = openSessions.isNotEmpty()
                }
            }
        }

        onUpdate(CHECK_TICKS.ticks) {
            val players = server.playerList.players

            // Progress is published before the droneBusy check, so it keeps updating during
            // flights.
            for (player in players) publishCrateProgress(player)

            if (droneBusy) return@onUpdate

            // With a crate present, the order is: ship a finished request, then swap in a waiting
            // delivery, and only then count idle time.
            if (crate.data[HAS_CRATE] == true) {
                // pendingPickup returns the player, quest and task that collect needs, using the
                // crate's item count for each predicate.
                val carried = quests.pendingPickup(players) { predicate -> crate.countItems(predicate) }
                if (carried != null) {
                    idleTicks = 0
                    collect(carried.first, carried.second, carried.third)
                    return@onUpdate
                }

                val job = quests.nextDelivery(players)
                if (job != null) {
                    idleTicks = 0
                    restock(job)
                    return@onUpdate
                }

                // An empty crate nobody is waiting for gets flown away after a while
                idleTicks = if (crateIsEmpty() && !isWanted(players)) idleTicks + CHECK_TICKS else 0

                // Example: if the crate is empty and unwanted, each check adds CHECK_TICKS until
                // the total reaches IDLE_BEFORE_PICKUP, and any pickup, delivery or wanted state
                // resets the count to 0.
                if (idleTicks >= IDLE_BEFORE_PICKUP) {
                    idleTicks = 0
                    retire()
                }
            } else {
                // Without a crate, a queued delivery comes first, and an empty crate is brought
                // only if some player has a deliver task.
                idleTicks = 0
                val job = quests.nextDelivery(players)
                if (job != null) { deliver(job); return@onUpdate }

                val needsCrate = players.any { quests.currentDeliverTask(it) != null }
                if (needsCrate) bringEmptyCrate(players)
            }
        }
    }

    /**
     * Presence is stored and also sets the hitbox, so an absent crate cannot be collided with.
     */
    fun applyCratePresence(present: Boolean) {
        crate.data[HAS_CRATE] = present
        crate.hitboxMode = if (present) HitboxMode.BLOCKING else HitboxMode.EMPTY
    }

    fun isWanted(players: List<ServerPlayer>) =
        players.any { quests.currentDeliverTask(it) != null }

    fun publishCrateProgress(player: ServerPlayer) {
        // A player with no deliver task, or no crate present, gets a count of 0.
        val task = quests.currentDeliverTask(player)?.second
        val count = if (task != null && crate.data[HAS_CRATE] == true)
            crate.countItems(task.request.filter) else 0

        // The value is written only when it changes.
        if (player.data[quests.CRATE_PROGRESS] != count) player.data[quests.CRATE_PROGRESS] = count
    }

    fun crateIsEmpty() = crate.inventory.contents().all { it.isEmpty() }

    /**
     * The requested items are taken after the pickup wait, and whatever remains is cleared. The
     * quest completes only if takeItems returned at least one stack.
     */
    suspend fun collect(player: ServerPlayer, quest: Quests.Quest, task: Quests.DeliverTask) {
        var taken = false
        takeCrateAway {
            val shipped = crate.takeItems(task.request.filter, task.request.count)
            taken = shipped.isNotEmpty()
            quests.rememberShipment(player, shipped)
            crate.inventory.clear()
        }
        if (taken) {
            quests.notice(
                player,
                localization.storyText(player, "lost_in_space.notice.picked_up", localization.storyText(player, quest.title))
            )
            quests.completeTask(player, quest)
        }
    }

    suspend fun restock(job: Quests.DeliveryJob) {
        // The current crate is flown away without being emptied here, and then the new one is
        // delivered.
        takeCrateAway {}
        deliver(job)
    }

    suspend fun deliver(job: Quests.DeliveryJob) {
        bringCrate {
            // Stacks that do not fit in the crate are dropped by the NPC.
            crate.giveItems(job.stacks).forEach { crate.dropItem(it) }
        }
        quests.notice(
            job.player,
            localization.storyText(job.player, "lost_in_space.notice.delivered", job.label),
        )

        quests.completeDelivery(job)
    }

    suspend fun bringEmptyCrate(players: List<ServerPlayer>) {
        bringCrate {}
        players.filter { quests.currentDeliverTask(it) != null }.forEach {
            quests.notice(it, localization.storyText(it, "lost_in_space.notice.empty_crate"))
        }
    }

    suspend fun retire() = takeCrateAway {}

    /**
     * The crate is closed first so no UI stays open on it. PICKUP stays true through the wait and
     * the action, and presence is cleared before PICKUP.
     */
    suspend fun takeCrateAway(action: suspend () -> Unit) = flight {
        closeCrate()
        crate.data[PICKUP] = true
        wait(PICKUP_TICKS)
        action()
        applyCratePresence(false)
        crate.data[PICKUP] = false
    }

    /**
     * The crate appears and is filled after the flight wait. DELIVER then pulses true for
     * LID_TICKS after a further LID_TICKS pause.
     */
    suspend fun bringCrate(action: suspend () -> Unit) = flight {
        wait(DELIVER_TICKS)

        applyCratePresence(true)
        action()

        wait(LID_TICKS)

        crate.data[DELIVER] = true
        wait(LID_TICKS)
        crate.data[DELIVER] = false
    }

    suspend fun flight(body: suspend () -> Unit) {
        droneBusy = true
        rotors(true)
        // Because of finally, the rotors stop and droneBusy clears even if the body throws or is
        // cancelled, so later checks are not blocked forever.
        try {
            body()
        } finally {
            rotors(false)
            droneBusy = false
        }
    }

    suspend fun closeCrate() {
        val wasOpen = crate.data[IS_OPEN] == true
        // A copy is iterated because closing a session may run its onClose, which removes it from
        // openSessions.
        openSessions.toList().forEach { it.close() }
        crate.data[IS_OPEN] = false
        // The lid delay is waited only when some UI had the crate open.
        if (wasOpen) wait(LID_TICKS)
    }

    fun rotors(on: Boolean) {
        crate.data[IS_FLYING] = on

        val level = crate.level()

        if (on) {
            level.playLoop(ROTOR_LOOP, ROTOR_SOUND) {
                volume = 0.8f
                fadeIn = 2.5f
                fadeOut = 3.5f
                // The loop plays two blocks above the NPC's position at the moment the rotors
                // start.
                at(crate.position().add(0.0, 2.0, 0.0))
            }
        } else level.stopLoop(ROTOR_LOOP)
    }
}
