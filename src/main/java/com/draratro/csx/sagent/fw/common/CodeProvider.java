/*
 * Exposes a string code; the messaging exception and its Type enum implement it.
 */
package com.draratro.csx.sagent.fw.common;

public interface CodeProvider {

	public String getCode();
}
