package com.draratro.csx.sagent.recipe.core;

/**
 * 共通のリソース（レスポンス文）用のキー
 */
public interface CommonResourceMapper extends ResourceMapper {
}
