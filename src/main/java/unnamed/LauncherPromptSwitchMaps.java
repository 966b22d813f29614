/*
 * Builds two int tables indexed by PromptType ordinal, each giving eighteen listed constants a
 * case number from 1 to 18, so a switch on a PromptType value can pick its branch by looking up
 * the value's ordinal. Both tables cover the same eighteen constants but number them in different
 * orders, so a switch must use the table whose numbering its cases follow. Any constant not listed
 * keeps the default entry 0, which matches no numbered case.
 */
package unnamed;

// Ordinal lookup tables for switches over PromptType.
public final class LauncherPromptSwitchMaps {
    /**
     * Sized by values().length so every ordinal is a valid index, even for constants this class
     * never assigns.
     */
    public static final int[] $SwitchMap$unnamed$PromptType = new int[PromptType.values().length];
    /**
     * Left without an initializer because it is final and is assigned exactly once, inside the
     * static block.
     */
    public static final int[] $SwitchMap$unnamed$PromptType$;

    static {
        // Numbering differs between the tables: MOST_USED_EXPLANATION gets 2 here but 4 in the
        // second table, while DEFAULT_LAUNCHER gets 1 in both.
        $SwitchMap$unnamed$PromptType[PromptType.DEFAULT_LAUNCHER.ordinal()] = 1;
        $SwitchMap$unnamed$PromptType[PromptType.MOST_USED_EXPLANATION.ordinal()] = 2;
        $SwitchMap$unnamed$PromptType[PromptType.CHANGELOG_WIDGETS.ordinal()] = 3;
        $SwitchMap$unnamed$PromptType[PromptType.PURCHASE_FAILED.ordinal()] = 4;
        $SwitchMap$unnamed$PromptType[PromptType.PURCHASE_COMPLETE.ordinal()] = 5;
        $SwitchMap$unnamed$PromptType[PromptType.NO_FAVORITES.ordinal()] = 6;
        $SwitchMap$unnamed$PromptType[PromptType.MEDIA_EXPLANATION.ordinal()] = 7;
        $SwitchMap$unnamed$PromptType[PromptType.ENTER_LOCATION.ordinal()] = 8;
        $SwitchMap$unnamed$PromptType[PromptType.LONG_PRESS.ordinal()] = 9;
        $SwitchMap$unnamed$PromptType[PromptType.NOTIF_LISTENER_BROKEN.ordinal()] = 10;
        $SwitchMap$unnamed$PromptType[PromptType.NOTIF_ENABLE_DOTS.ordinal()] = 11;
        $SwitchMap$unnamed$PromptType[PromptType.NOTIF_NO_PERMISSION.ordinal()] = 12;
        $SwitchMap$unnamed$PromptType[PromptType.UPDATE_LAUNCHER.ordinal()] = 13;
        $SwitchMap$unnamed$PromptType[PromptType.CHANGELOG_SHORTCUTS.ordinal()] = 14;
        $SwitchMap$unnamed$PromptType[PromptType.NEW_YEAR.ordinal()] = 15;
        $SwitchMap$unnamed$PromptType[PromptType.NO_FREE_WEATHER.ordinal()] = 16;
        $SwitchMap$unnamed$PromptType[PromptType.SESAME_PERMISSION_PROMPT.ordinal()] = 17;
        $SwitchMap$unnamed$PromptType[PromptType.SESAME_PRO_PROMOTION.ordinal()] = 18;
        // Must be allocated before any of the assignments below, or they would index a null array.
        $SwitchMap$unnamed$PromptType$ = new int[PromptType.values().length];
        $SwitchMap$unnamed$PromptType$[PromptType.DEFAULT_LAUNCHER.ordinal()] = 1;
        $SwitchMap$unnamed$PromptType$[PromptType.NOTIF_NO_PERMISSION.ordinal()] = 2;
        $SwitchMap$unnamed$PromptType$[PromptType.NOTIF_ENABLE_DOTS.ordinal()] = 3;
        $SwitchMap$unnamed$PromptType$[PromptType.MOST_USED_EXPLANATION.ordinal()] = 4;
        $SwitchMap$unnamed$PromptType$[PromptType.NO_FAVORITES.ordinal()] = 5;
        $SwitchMap$unnamed$PromptType$[PromptType.UPDATE_LAUNCHER.ordinal()] = 6;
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
        $SwitchMap$unnamed$PromptType$[PromptType.SESAME_PERMISSION_PROMPT.ordinal()] = 17;
        $SwitchMap$unnamed$PromptType$[PromptType.SESAME_PRO_PROMOTION.ordinal()] = 18;
    }
}
