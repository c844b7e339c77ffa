package com.draratro.csx.sagent.client.lib.reverse_invoker_target.clock;

public final class R {
}
