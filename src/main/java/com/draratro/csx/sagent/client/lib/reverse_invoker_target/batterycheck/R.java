package com.draratro.csx.sagent.client.lib.reverse_invoker_target.batterycheck;

public final class R {
}
