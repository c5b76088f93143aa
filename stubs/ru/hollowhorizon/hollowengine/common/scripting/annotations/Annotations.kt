// Mod engine stand-in, not the real one.
package ru.hollowhorizon.hollowengine.common.scripting.annotations

import kotlin.reflect.KClass

annotation class Attach(val value: KClass<*>)

annotation class Import(val file: Array<String>)
