package com.draratro.csx.sagent.client.api;

public final class R {
}
