package com.draratro.csx.sagent.client.lib.reverse_invoker_target.news;

public final class R {

}
