// Minecraft stand-in, not the real one.
package net.minecraft.server

import net.minecraft.server.level.ServerPlayer

class MinecraftServer {
    val playerList = PlayerList()
}

class PlayerList {
    /**
     * Minecraft's list changes itself on login and logout.
     */
    val players = ArrayList<ServerPlayer>()
}
