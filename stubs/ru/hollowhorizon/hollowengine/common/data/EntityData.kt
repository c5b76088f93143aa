// Mod engine stand-in, not the real one.
package ru.hollowhorizon.hollowengine.common.data

import kotlinx.serialization.KSerializer
import net.minecraft.world.entity.Entity
import java.util.WeakHashMap

enum class Sync { TRACKING }

class DataKey<T>(val name: String, serializer: KSerializer<T>, val default: () -> T, sync: Sync)

class EntityData : HashMap<String, Any?>() {
    @Suppress("UNCHECKED_CAST")
    operator fun <T> get(key: DataKey<T>) = if (key.name in this) get(key.name) as T else key.default()

    operator fun <T> set(key: DataKey<T>, value: T) = put(key.name, value)
}

private val stores = WeakHashMap<Entity, EntityData>()

val Entity.data get() = stores.getOrPut(this) { EntityData() }
