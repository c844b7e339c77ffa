/*
 * Gives access to a string-keyed map of arbitrary objects, reached through
 * DialogContext.getDebugs.
 */
package com.draratro.csx.sagent.recipe.core.dialog;

import java.util.Map;

/**
 * DialogContextに付与できる、デバグ用のクラスのようなもの。<br>
 * 開発中のデバグ用に使ったりする。<br>
 * テスト用のレシピの結合度を上げないために使うときのみ使用OK。<br>
 * template.propertiysで使用されているリソースなどは使ってはいけない。
 */
public interface Debugs {

    Map<String, Object> getLocalMap();
}
