package com.draratro.csx.sagent.client.lib.reverse_invoker_target.communication;

public final class R {
}
