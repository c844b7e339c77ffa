package com.draratro.csx.sagent.recipe.core;

/**
 * リソース用キー（レスポンス文）用のインターフェイス
 *
 * {@code
    public class SimpleResourceMapper implements ResourceMapper {

        // enum型で定義することを推奨
        public enum Key {
            HELLO,
            BYEBYE
        }
    }
 * }
 */
public interface ResourceMapper {
}
