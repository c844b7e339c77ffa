package com.draratro.csx.sagent.client.data_install;

// Dummy class for data_install module
public final class R {
}
