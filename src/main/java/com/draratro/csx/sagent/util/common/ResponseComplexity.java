package com.draratro.csx.sagent.util.common;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * How long and detailed a response is expected to be.
 */
public enum ResponseComplexity implements Transportable {
    SIMPLE,
    NORMAL,
    COMPLEX,
}
