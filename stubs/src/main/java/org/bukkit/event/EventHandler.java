// Stand-in for the Bukkit API annotation org.bukkit.event.EventHandler (Spigot 1.12.2).
package org.bukkit.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Bukkit's EventHandler also takes priority and ignoreCancelled; this has neither.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface EventHandler {
}
