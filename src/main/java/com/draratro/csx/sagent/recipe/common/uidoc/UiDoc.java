package com.draratro.csx.sagent.recipe.common.uidoc;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.io.Serializable;

/**
 * 表示用のXMLを拡張可能にするためのClassです。
 * 具体的にはこのClassを拡張しSerializableしたものを改めてXMLに変換することとなります。
 * 
 * Handlerの出力にセットされた後はこのオブジェクトの変更は出来ません。また同じオブジェクトを差し替えることも出来ません。
 * つまり非同期などの理由で変更が必要な場合は設値する前にCloneし、カプセル化されたコレクションなどの新しいインスタンスを明示的に生成する必要があります。
 * 
 */
public interface UiDoc extends Cloneable, Serializable, Transportable {

    /**
     * リストの項目が編集可能かどうか
     * 
     * @return 編集可能かどうか
     */
    public boolean isEditable();

    /**
     * 複製の作成
     * @return 複製
     */
    public UiDoc clone();
}
