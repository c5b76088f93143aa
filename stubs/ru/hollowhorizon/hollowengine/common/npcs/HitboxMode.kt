// Mod engine stand-in, not the real one.
package ru.hollowhorizon.hollowengine.common.npcs

enum class HitboxMode { BLOCKING, EMPTY }
