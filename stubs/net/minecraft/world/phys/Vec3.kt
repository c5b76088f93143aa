// Minecraft stand-in, not the real one.
package net.minecraft.world.phys

data class Vec3(val x: Double, val y: Double, val z: Double) {
    fun add(x: Double, y: Double, z: Double) = Vec3(this.x + x, this.y + y, this.z + z)
}
