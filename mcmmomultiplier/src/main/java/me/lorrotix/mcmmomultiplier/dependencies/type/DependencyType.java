/*
 * Names the external plugins this plugin can hook into.
 */
package me.lorrotix.mcmmomultiplier.dependencies.type;

public enum DependencyType {

    MCMMO,
    PLACEHOLDER_API,
    VAULT,

    ;

}
