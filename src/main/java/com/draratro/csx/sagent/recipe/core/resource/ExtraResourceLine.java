package com.draratro.csx.sagent.recipe.core.resource;

/**
 * 外部リソースファイル・データベースなどから読み込まれた1行を表す
 *
 */
public interface ExtraResourceLine {
}
