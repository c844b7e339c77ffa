package com.draratro.csx.sagent.recipe.common.contact;

import com.draratro.csx.sagent.recipe.common.api.contact.ContactItem;

import java.util.List;
import java.util.Map;

/**
 * Contact Handler Interface.
 */
public interface ContactHandler {

    /**
     * 登録されているコンタクト情報の件数を取得します。
     *
     * @return
     *         コンタクト情報の件数
     */
    int getContactItemCount();

    /**
     * 与えられた電話番号でコンタクト情報を取得します。
     *
     * @param phoneNumber 電話番号
     * @return コンタクト情報リスト
     */
    List<ContactItem> getContactItemsFromPhoneNumber(String phoneNumber);

    /**
     * 与えられた名前でコンタクト情報を取得します。
     *
     * @param familyName 苗字
     * @param firstName 名前
     * @param isMatchNameCompletely true . Full match false . Forward match
     * @param targetIdList 絞り込み対象のコンタクトID
     * @return コンタクト情報リスト
     */
    List<ContactItem> getContactItemsFromName(String familyName, String firstName, boolean isMatchNameCompletely, List<Long> targetIdList);

    /**
     * 与えられたコンタクトIDに対応するコンタクト情報を取得します。
     *
     * @param contactId コンタクトID
     * @param targetIdList 絞り込み対象のコンタクトID
     * @return コンタクト情報リスト
     */
    List<ContactItem> getContactItemsFromContactId(Long contactId, List<Long> targetIdList);

    /**
     * メールアドレスでコンタクト情報を取得します。
     * @param emailAddress 　メールアドレス
     * @return コンタクト情報リスト
     */
    List<ContactItem> getContactItemsFromEmailAddress(String emailAddress);

    /**
     * 条件に応じたすべての通話履歴コンタクト情報を取得します。
     *
     * @param searchCondition 条件
     * @return コンタクト情報リスト
     */
    List<ContactItem> getAllCallContactItems(ContactSearchCondition searchCondition);

    /**
     * 条件に応じた不在着信・着信の通話履歴コンタクト情報を取得します。
     *
     * @param searchCondition 条件
     * @return コンタクト情報リスト
     */
    List<ContactItem> getMissedAndIncomingCallContactItems(ContactSearchCondition searchCondition);

    /**
     * 発信一覧を取得します。<br>
     * 発信回数も返ります。
     *
     * @return 発信一覧（連絡先：発信回数）
     */
    Map<String, Integer> getOutgoingCallCount();

    /**
     * 条件に応じた発信コンタクト情報を取得します。
     *
     * @param searchCondition 条件
     * @return コンタクト情報リスト
     */
    List<ContactItem> getOutgoingCallContactItems(ContactSearchCondition searchCondition);

    /**
     * 条件に応じた不在着信コンタクト情報を取得します。
     *
     * @param searchCondition 条件
     * @return コンタクト情報リスト
     */
    List<ContactItem> getMissedCallContactItems(ContactSearchCondition searchCondition);

    /**
     *  お気に入りのコンタクト情報を取得します。
     * @return コンタクト情報リスト
     */
    List<ContactItem> getContactsWithStarred();

    /**
     * 端末の所有者の名前をフルネームで取得します。
     *
     * @return フルネーム
     */
    String getOwnerName();
}
