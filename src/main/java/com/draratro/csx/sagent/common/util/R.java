package com.draratro.csx.sagent.common.util;

public final class R {
}
