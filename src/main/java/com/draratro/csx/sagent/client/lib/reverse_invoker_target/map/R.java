package com.draratro.csx.sagent.client.lib.reverse_invoker_target.map;

public final class R {

}
