package com.draratro.csx.sagent.client.lib.reverse_invoker_target.knowledge;

public final class R {

}
