// Mod engine stand-in, not the real one.
package ru.hollowhorizon.hollowengine.common.entities

import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.SimpleContainer
import net.minecraft.world.entity.Entity
import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec3
import ru.hollowhorizon.hollowengine.common.npcs.HitboxMode

class NpcEntity(level: Level, position: Vec3) : Entity(level, position) {
    val inventory = SimpleContainer(27)
    var hitboxMode = HitboxMode.BLOCKING
    val interactHandlers = ArrayList<(NpcInteractEvent) -> Unit>()

    fun interact(player: ServerPlayer) = interactHandlers.forEach { it(NpcInteractEvent(player)) }
}

class NpcInteractEvent(val player: ServerPlayer)
