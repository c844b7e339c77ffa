/*
 * Sound cues for news opening, ending and moving to the next topic. getEnum needs the exact,
 * case-sensitive constant name and returns null on no match or null text.
 */
package com.draratro.csx.sagent.recipe.news.api.a2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * <p>
 * NewsRecipeで提供するNewsのサウンド種別を表す列挙型
 * </p>
 * 
 * 
 * 
 */
public enum NewsSoundType implements Transportable {
	NEWS_OPENING,		// ニュースの開始
	NEWS_ENDING,		// ニュースの終了
	NEWS_NEXT_TOPIC;    // ニュースの次ページ
	
	/**
	 * 
	 * @param text
	 * @return 対応するNewsSoundTypeが存在しない場合はnullが返される
	 */
	public static NewsSoundType getEnum(String text){
		for (NewsSoundType e : values()){
			if (e.name().equals(text)){
				return e;
			}
		}
		return null;
	}
}
