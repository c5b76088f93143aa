// Minecraft stand-in, not the real one.
package net.minecraft.world.level

import net.minecraft.world.item.ItemStack
import ru.hollowhorizon.hollowengine.common.scripting.story.functions.effects.SoundLoop

class Level {
    val dropped = ArrayList<ItemStack>()
    val loops = HashMap<String, SoundLoop>()
}
