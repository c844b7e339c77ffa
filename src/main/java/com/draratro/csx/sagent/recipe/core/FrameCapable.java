package com.draratro.csx.sagent.recipe.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * レシピシェアリング関連オブジェクトであることを示すアノテーション<br>
 * Node/Node#onInvoke, Node#onAnalyzeの対応するNodeメソッド、もしくは、<br>
 * FrameCapableNodeアノテーションが付与されたNodeクラス配下のNodeメソッドに付与し、<br>
 * 本メソッドもしくはNodeクラスを共有してもよいことを明示します。
 * </p>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface FrameCapable {

}
