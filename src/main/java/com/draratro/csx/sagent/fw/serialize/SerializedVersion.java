package com.draratro.csx.sagent.fw.serialize;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The version of a type's serialized form. Written as "@v" in JSON_1; a different version on read is
 * rejected. Inherited, so a version put on an abstract message type applies to its implementations.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SerializedVersion {
    int value();
}
