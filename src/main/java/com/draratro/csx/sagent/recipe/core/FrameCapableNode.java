package com.draratro.csx.sagent.recipe.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * レシピシェアリング関連オブジェクトであることを示すアノテーション<br>
 * Nodeクラスに付与し、<br>
 * 本Nodeクラスを共有してもよいことを明示します。
 * </p>
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FrameCapableNode {
}
