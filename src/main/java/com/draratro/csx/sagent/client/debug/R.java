package com.draratro.csx.sagent.client.debug;

public final class R {

}
