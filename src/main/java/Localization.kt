/*
 * Holds story strings per language and resolves a key for one player, filling the %s placeholders
 * from the given arguments.
 */
import net.minecraft.server.level.ServerPlayer

class Localization {
    val texts = mapOf(
        "en_us" to mapOf(
            "lost_in_space.notice.picked_up" to "Crate picked up for %s.",
            "lost_in_space.notice.delivered" to "Reward delivered for %s.",
            "lost_in_space.notice.empty_crate" to "An empty crate has arrived.",
            "lost_in_space.quest.hull_repair" to "Hull Repair",
            "lost_in_space.quest.fuel" to "Fuel for the Way Home"
        )
    )

    /**
     * Tries the player's language, then en_us, then the key itself. For example, a de_de player
     * asking for notice.picked_up with "Hull Repair" gets "Crate picked up for Hull Repair.".
     */
    fun storyText(player: ServerPlayer, key: String, vararg args: Any) =
        (texts[player.language]?.get(key) ?: texts.getValue("en_us")[key] ?: key).format(*args)
}
