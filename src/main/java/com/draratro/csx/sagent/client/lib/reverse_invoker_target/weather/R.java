package com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather;

public final class R {
}
