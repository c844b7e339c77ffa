package com.draratro.csx.sagent.client.dataupload;

public final class R {
}
