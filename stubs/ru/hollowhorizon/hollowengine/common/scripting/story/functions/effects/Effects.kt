// Mod engine stand-in, not the real one.
package ru.hollowhorizon.hollowengine.common.scripting.story.functions.effects

import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec3

class SoundLoop {
    var volume = 1f
    var fadeIn = 0f
    var fadeOut = 0f
    var position: Vec3? = null

    fun at(position: Vec3) {
        this.position = position
    }
}

fun Level.playLoop(id: String, sound: String, settings: SoundLoop.() -> Unit) {
    loops[id] = SoundLoop().apply(settings)
}

fun Level.stopLoop(id: String) = loops.remove(id)
