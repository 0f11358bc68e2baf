/*
 * Permission node strings checked by the plugin's commands and features, each one the
 * "mcmmomultiplier" prefix, a dot, then the node name, so GIVE is "mcmmomultiplier.give".
 */
package me.lorrotix.mcmmomultiplier.permissions;

public final class Permissions {
    private static final String PREFIX = "mcmmomultiplier";
    /**
     * Appending the char '.' to the String gives "mcmmomultiplier.", which keeps the nodes free of
     * a doubled or missing separator.
     */
    private static final String PREFIX_SEPARATOR = PREFIX + '.';

    public static final String COMMAND = PREFIX_SEPARATOR + "command";

    public static final String GIVE = PREFIX_SEPARATOR + "give";
    public static final String GIVE_ALL = PREFIX_SEPARATOR + "giveall";

    public static final String REMOVE = PREFIX_SEPARATOR + "remove";
    public static final String REMOVE_ALL = PREFIX_SEPARATOR + "removeall";

    public static final String CHECK = PREFIX_SEPARATOR + "check";
    public static final String VIEW = PREFIX_SEPARATOR + "view";

    public static final String APPLIED = PREFIX_SEPARATOR + "applied";
    public static final String TIP = PREFIX_SEPARATOR + "tip";
    public static final String QUIET = PREFIX_SEPARATOR + "quiet";

    public static final String END = PREFIX_SEPARATOR + "end";

    public static final String RELOAD = PREFIX_SEPARATOR + "reload";
    public static final String CHECK_UPDATE = PREFIX_SEPARATOR + "checkupdate";

    /**
     * Throwing here also stops instantiation through reflection, not just from other classes.
     */
    private Permissions() {
        throw new UnsupportedOperationException("This class cannot be instantiated");
    }
}
