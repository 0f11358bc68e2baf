/*
 * Marks mcMMO as a required dependency looked up by the name mcMMO, so its absence makes check
 * disable the host plugin; both hook callbacks add nothing beyond the base logging.
 */
package me.lorrotix.mcmmomultiplier.dependencies.mcmmo;

import com.gmail.nossr50.mcMMO;

import me.lorrotix.mcmmomultiplier.dependencies.Dependency;

import org.bukkit.plugin.java.JavaPlugin;

public class McMMODependency extends Dependency<mcMMO> {

    public McMMODependency() {
        super("mcMMO");
    }

    @Override
    public boolean isRequired() {
        return true;
    }

    @Override
    public void onHook(JavaPlugin javaPlugin) {

    }

    @Override
    public void onHookFail(JavaPlugin javaPlugin) {

    }
}
