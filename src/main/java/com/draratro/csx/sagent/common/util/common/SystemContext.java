package com.draratro.csx.sagent.common.util.common;

/**
 * <p>System Context.</p>
 */
public abstract class SystemContext {
}
