// Stand-in for PlaceholderAPI 2.x's class me.clip.placeholderapi.PlaceholderAPI: the registered
// hooks by identifier, and the replacing of %identifier_params% in a text.
package me.clip.placeholderapi;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;

public class PlaceholderAPI {

    private static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("%([^%_]+)_([^%]+)%");
    private static final Map<String, PlaceholderHook> placeholders = new HashMap<>();

    public static boolean registerPlaceholderHook(String identifier, PlaceholderHook placeholderHook) {
        if (identifier == null || placeholderHook == null || placeholders.containsKey(identifier.toLowerCase())) {
            return false;
        }
        placeholders.put(identifier.toLowerCase(), placeholderHook);
        return true;
    }

    static void unregisterAll() {
        placeholders.clear();
    }

    /**
     * Unlike PlaceholderAPI 2.x, this stub does not translate & colour codes in the returned text.
     */
    public static String setPlaceholders(Player player, String text) {
        Matcher matcher = PLACEHOLDER_PATTERN.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            PlaceholderHook hook = placeholders.get(matcher.group(1).toLowerCase());
            String value = hook == null ? null : hook.onPlaceholderRequest(player, matcher.group(2));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
