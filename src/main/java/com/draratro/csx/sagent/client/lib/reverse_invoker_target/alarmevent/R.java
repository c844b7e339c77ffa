package com.draratro.csx.sagent.client.lib.reverse_invoker_target.alarmevent;

public final class R {
}
