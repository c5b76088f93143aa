// Minecraft stand-in, not the real one.
package net.minecraft.server.level

import net.minecraft.world.SimpleContainer
import net.minecraft.world.entity.Entity
import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec3

class ServerPlayer(val name: String, level: Level) : Entity(level, Vec3(0.0, 0.0, 0.0)) {
    val inventory = SimpleContainer(36)
    var language = "en_us"

    /**
     * Prints; Minecraft sends a Component to the client.
     */
    fun sendSystemMessage(text: String) = println("[$name] $text")
}
