/*
 * Abstract base that joins ValueObject and SAgentSerializable for service information types; it
 * adds no members.
 */
package com.draratro.csx.sagent.util.common;

import com.draratro.csx.sagent.fw.common.ValueObject;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializable;

public abstract class ServiceInfo extends ValueObject implements SAgentSerializable {
}
