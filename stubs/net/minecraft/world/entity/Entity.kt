// Minecraft stand-in, not the real one.
package net.minecraft.world.entity

import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec3

open class Entity(private val level: Level, private val position: Vec3) {
    fun level() = level

    /**
     * Never changes here, unlike Minecraft's.
     */
    fun position() = position
}
