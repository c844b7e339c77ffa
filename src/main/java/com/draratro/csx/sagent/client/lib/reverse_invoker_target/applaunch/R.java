package com.draratro.csx.sagent.client.lib.reverse_invoker_target.applaunch;

public final class R {
}
