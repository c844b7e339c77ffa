package com.draratro.csx.sagent.client.lib.reverse_invoker_target;

public final class R {
}
