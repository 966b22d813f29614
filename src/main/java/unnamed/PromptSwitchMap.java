/*
 * Two lookup tables that turn a PromptType constant into a small case number. Each array is
 * indexed by ordinal(), so code can switch on an int, for example `switch
 * (table[type.ordinal()])`. Both tables cover the same eighteen constants but number them
 * differently, so each table serves its own switch. Both arrays are sized from values().length, so
 * indexing by any ordinal stays in bounds even if constants are added. A constant that is not
 * assigned here reads as 0.
 */
package unnamed;

/** Ordinal-to-case tables for switches over {@link PromptType}. */
public final class PromptSwitchMap {
    /**
     * Sized to the enum at class initialisation; every slot starts at 0 until the static block
     * fills it.
     */
    public static final int[] $SwitchMap$unnamed$PromptType = new int[PromptType.values().length];
    /**
     * Declared final without an initializer, so the static block must assign it exactly once, and
     * it does so before filling it.
     */
    public static final int[] $SwitchMap$unnamed$PromptType$;

    static {
        // Case numbers start at 1 because unassigned slots stay 0, so a constant missing here
        // matches no numbered case and falls to the switch's default branch.
        $SwitchMap$unnamed$PromptType[PromptType.DEFAULT_LAUNCHER.ordinal()] = 1;
        $SwitchMap$unnamed$PromptType[PromptType.NOTIF_NO_PERMISSION.ordinal()] = 2;
        $SwitchMap$unnamed$PromptType[PromptType.NOTIF_LISTENER_BROKEN.ordinal()] = 3;
        $SwitchMap$unnamed$PromptType[PromptType.NOTIF_ENABLE_DOTS.ordinal()] = 4;
        $SwitchMap$unnamed$PromptType[PromptType.MOST_USED_EXPLANATION.ordinal()] = 5;
        $SwitchMap$unnamed$PromptType[PromptType.NO_FAVORITES.ordinal()] = 6;
        $SwitchMap$unnamed$PromptType[PromptType.UPDATE_LAUNCHER.ordinal()] = 7;
        $SwitchMap$unnamed$PromptType[PromptType.ENTER_LOCATION.ordinal()] = 8;
        $SwitchMap$unnamed$PromptType[PromptType.LONG_PRESS.ordinal()] = 9;
        $SwitchMap$unnamed$PromptType[PromptType.CHANGELOG_WIDGETS.ordinal()] = 10;
        $SwitchMap$unnamed$PromptType[PromptType.PURCHASE_FAILED.ordinal()] = 11;
        $SwitchMap$unnamed$PromptType[PromptType.PURCHASE_COMPLETE.ordinal()] = 12;
        $SwitchMap$unnamed$PromptType[PromptType.MEDIA_EXPLANATION.ordinal()] = 13;
        $SwitchMap$unnamed$PromptType[PromptType.CHANGELOG_SHORTCUTS.ordinal()] = 14;
        $SwitchMap$unnamed$PromptType[PromptType.NO_FREE_WEATHER.ordinal()] = 15;
        $SwitchMap$unnamed$PromptType[PromptType.NEW_YEAR.ordinal()] = 16;
        $SwitchMap$unnamed$PromptType[PromptType.SESAME_PRO_PROMOTION.ordinal()] = 17;
        $SwitchMap$unnamed$PromptType[PromptType.SESAME_PERMISSION_PROMPT.ordinal()] = 18;
        // Same constants, different numbering: UPDATE_LAUNCHER is 7 in the first table but 2 here,
        // and NOTIF_LISTENER_BROKEN is 3 there but 7 here, so a switch must read the table its
        // cases were numbered against.
        $SwitchMap$unnamed$PromptType$ = new int[PromptType.values().length];
        $SwitchMap$unnamed$PromptType$[PromptType.DEFAULT_LAUNCHER.ordinal()] = 1;
        $SwitchMap$unnamed$PromptType$[PromptType.UPDATE_LAUNCHER.ordinal()] = 2;
        $SwitchMap$unnamed$PromptType$[PromptType.NOTIF_NO_PERMISSION.ordinal()] = 3;
        $SwitchMap$unnamed$PromptType$[PromptType.NOTIF_ENABLE_DOTS.ordinal()] = 4;
        $SwitchMap$unnamed$PromptType$[PromptType.MOST_USED_EXPLANATION.ordinal()] = 5;
        $SwitchMap$unnamed$PromptType$[PromptType.NO_FAVORITES.ordinal()] = 6;
        $SwitchMap$unnamed$PromptType$[PromptType.NOTIF_LISTENER_BROKEN.ordinal()] = 7;
        $SwitchMap$unnamed$PromptType$[PromptType.LONG_PRESS.ordinal()] = 8;
        $SwitchMap$unnamed$PromptType$[PromptType.CHANGELOG_WIDGETS.ordinal()] = 9;
        $SwitchMap$unnamed$PromptType$[PromptType.PURCHASE_FAILED.ordinal()] = 10;
        $SwitchMap$unnamed$PromptType$[PromptType.PURCHASE_COMPLETE.ordinal()] = 11;
        $SwitchMap$unnamed$PromptType$[PromptType.ENTER_LOCATION.ordinal()] = 12;
        $SwitchMap$unnamed$PromptType$[PromptType.MEDIA_EXPLANATION.ordinal()] = 13;
        $SwitchMap$unnamed$PromptType$[PromptType.CHANGELOG_SHORTCUTS.ordinal()] = 14;
        $SwitchMap$unnamed$PromptType$[PromptType.NO_FREE_WEATHER.ordinal()] = 15;
        $SwitchMap$unnamed$PromptType$[PromptType.NEW_YEAR.ordinal()] = 16;
        $SwitchMap$unnamed$PromptType$[PromptType.SESAME_PRO_PROMOTION.ordinal()] = 17;
        $SwitchMap$unnamed$PromptType$[PromptType.SESAME_PERMISSION_PROMPT.ordinal()] = 18;
    }
}
