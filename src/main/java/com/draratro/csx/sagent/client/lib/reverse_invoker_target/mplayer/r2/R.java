package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2;

public final class R {

    public static final class string {

        public static final int replace_str = 2131690254;
    }
}
