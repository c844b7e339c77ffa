/*
 * Kinds of news service the recipe offers. getEnum maps an exact, case-sensitive constant name to
 * its value and returns null for anything else, including null text.
 */
package com.draratro.csx.sagent.recipe.news.api.a2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * <p>
 * NewsRecipeで提供するNews種別を表す列挙型
 * </p>
 * 
 * 
 * 
 */
public enum NewsServiceType implements Transportable {
	KYODO_NEWS,		// 共同通信
	SOCIALIFE_NEWS; // SOCIALIFE
	
	/**
	 * 
	 * @param text
	 * @return　対応するNewsServiceTypeが存在しない場合はnullが返される
	 */
	public static NewsServiceType getEnum(String text){
		for (NewsServiceType e : values()){
			if (e.name().equals(text)){
				return e;
			}
		}
		return null;
	}
}
