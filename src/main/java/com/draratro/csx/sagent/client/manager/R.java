package com.draratro.csx.sagent.client.manager;

public final class R { // NOPMD
}
