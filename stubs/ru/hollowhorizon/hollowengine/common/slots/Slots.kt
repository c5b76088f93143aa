// Mod engine stand-in, not the real one.
package ru.hollowhorizon.hollowengine.common.slots

import net.minecraft.server.level.ServerPlayer
import ru.hollowhorizon.hollowengine.common.entities.NpcEntity
import ru.hollowhorizon.hollowengine.common.ui.net.UiSession

class NpcInventorySource(val npc: NpcEntity)

fun UiSession.slots(layout: UiSession.() -> Unit) = layout()

fun UiSession.playerZones(player: ServerPlayer) = zones.put("player", player.inventory)
