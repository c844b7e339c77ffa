package com.draratro.csx.sagent.client.logger;

public final class R { // NOPMD
}
