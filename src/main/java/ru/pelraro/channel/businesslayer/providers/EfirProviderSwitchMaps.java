/*
 * Builds six lookup tables keyed by ordinal(). Five give EfirProvider.ChannelDataType the same
 * numbering: ONLY_CHANNELS 1, ONLY_FAVORITES 2 and BOTH 3. The sixth gives EfirProvider.DateOfDay
 * START 1 and END 2. The first table is created in its field initializer, which runs before the
 * static block because static initializers execute in textual order; the static block then creates
 * and fills the other five in turn. Each array is sized from values().length, so any constant left
 * out reads 0.
 */
package ru.pelraro.channel.businesslayer.providers;

public final class EfirProviderSwitchMaps {
    /**
     * Each ChannelDataType table is its own array, so changing the numbers in one leaves the
     * others untouched, and code reading a given table depends only on that table's entries.
     */
    public static final int[] $SwitchMap$ru$mail$channel$businesslayer$providers$EfirProvider$ChannelDataType = new int[EfirProvider.ChannelDataType.values().length];
    /**
     * Blank final, so the static block must assign it exactly once; the same holds for the three
     * tables below and for the DateOfDay table.
     */
    public static final int[] $SwitchMap$ru$mail$channel$businesslayer$providers$EfirProvider$ChannelDataType$;
    public static final int[] $SwitchMap$ru$mail$channel$businesslayer$providers$EfirProvider$ChannelDataType$$;
    public static final int[] $SwitchMap$ru$mail$channel$businesslayer$providers$EfirProvider$ChannelDataType$$$;
    public static final int[] $SwitchMap$ru$mail$channel$businesslayer$providers$EfirProvider$ChannelDataType$$$$;
    public static final int[] $SwitchMap$ru$mail$channel$businesslayer$providers$EfirProvider$DateOfDay;

    static {
        $SwitchMap$ru$mail$channel$businesslayer$providers$EfirProvider$ChannelDataType[EfirProvider.ChannelDataType.ONLY_CHANNELS.ordinal()] = 1;
        $SwitchMap$ru$mail$channel$businesslayer$providers$EfirProvider$ChannelDataType[EfirProvider.ChannelDataType.ONLY_FAVORITES.ordinal()] = 2;
        $SwitchMap$ru$mail$channel$businesslayer$providers$EfirProvider$ChannelDataType[EfirProvider.ChannelDataType.BOTH.ordinal()] = 3;
        // Each new array must be created before its three slots are written, or the stores would
        // hit a null reference; for example, BOTH is written as 3 only after this allocation.
        $SwitchMap$ru$mail$channel$businesslayer$providers$EfirProvider$ChannelDataType$ = new int[EfirProvider.ChannelDataType.values().length];
        $SwitchMap$ru$mail$channel$businesslayer$providers$EfirProvider$ChannelDataType$[EfirProvider.ChannelDataType.ONLY_CHANNELS.ordinal()] = 1;
        $SwitchMap$ru$mail$channel$businesslayer$providers$EfirProvider$ChannelDataType$[EfirProvider.ChannelDataType.ONLY_FAVORITES.ordinal()] = 2;
        $SwitchMap$ru$mail$channel$businesslayer$providers$EfirProvider$ChannelDataType$[EfirProvider.ChannelDataType.BOTH.ordinal()] = 3;
        $SwitchMap$ru$mail$channel$businesslayer$providers$EfirProvider$ChannelDataType$$ = new int[EfirProvider.ChannelDataType.values().length];
        $SwitchMap$ru$mail$channel$businesslayer$providers$EfirProvider$ChannelDataType$$[EfirProvider.ChannelDataType.ONLY_CHANNELS.ordinal()] = 1;
        $SwitchMap$ru$mail$channel$businesslayer$providers$EfirProvider$ChannelDataType$$[EfirProvider.ChannelDataType.ONLY_FAVORITES.ordinal()] = 2;
        $SwitchMap$ru$mail$channel$businesslayer$providers$EfirProvider$ChannelDataType$$[EfirProvider.ChannelDataType.BOTH.ordinal()] = 3;
        $SwitchMap$ru$mail$channel$businesslayer$providers$EfirProvider$ChannelDataType$$$ = new int[EfirProvider.ChannelDataType.values().length];
        $SwitchMap$ru$mail$channel$businesslayer$providers$EfirProvider$ChannelDataType$$$[EfirProvider.ChannelDataType.ONLY_CHANNELS.ordinal()] = 1;
        $SwitchMap$ru$mail$channel$businesslayer$providers$EfirProvider$ChannelDataType$$$[EfirProvider.ChannelDataType.ONLY_FAVORITES.ordinal()] = 2;
        $SwitchMap$ru$mail$channel$businesslayer$providers$EfirProvider$ChannelDataType$$$[EfirProvider.ChannelDataType.BOTH.ordinal()] = 3;
        $SwitchMap$ru$mail$channel$businesslayer$providers$EfirProvider$ChannelDataType$$$$ = new int[EfirProvider.ChannelDataType.values().length];
        $SwitchMap$ru$mail$channel$businesslayer$providers$EfirProvider$ChannelDataType$$$$[EfirProvider.ChannelDataType.ONLY_CHANNELS.ordinal()] = 1;
        $SwitchMap$ru$mail$channel$businesslayer$providers$EfirProvider$ChannelDataType$$$$[EfirProvider.ChannelDataType.ONLY_FAVORITES.ordinal()] = 2;
        $SwitchMap$ru$mail$channel$businesslayer$providers$EfirProvider$ChannelDataType$$$$[EfirProvider.ChannelDataType.BOTH.ordinal()] = 3;
        // DateOfDay has its own two-entry mapping: START yields 1 and END yields 2, and any
        // further constant of that enum reads 0.
        $SwitchMap$ru$mail$channel$businesslayer$providers$EfirProvider$DateOfDay = new int[EfirProvider.DateOfDay.values().length];
        $SwitchMap$ru$mail$channel$businesslayer$providers$EfirProvider$DateOfDay[EfirProvider.DateOfDay.START.ordinal()] = 1;
        $SwitchMap$ru$mail$channel$businesslayer$providers$EfirProvider$DateOfDay[EfirProvider.DateOfDay.END.ordinal()] = 2;
    }
}
