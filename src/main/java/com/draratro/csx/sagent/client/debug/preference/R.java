package com.draratro.csx.sagent.client.debug.preference;

public final class R {

}
