package com.draratro.csx.sagent.client.lib.reverse_invoker_target.help.r2;

public final class R {

}
