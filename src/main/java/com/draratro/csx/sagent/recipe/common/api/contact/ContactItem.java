/*
 * Represents one contact as a mutable bean holding display and reading names, an account name,
 * relations, phone numbers, mail addresses, nicknames, a score and a missed-call time. Identity
 * rests on the contact id alone, for both equals and hashCode. The list fields may be null until
 * an add method creates them. clone produces an independent copy in which all four lists are
 * non-null.
 */
package com.draratro.csx.sagent.recipe.common.api.contact;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.ArrayList;
import java.util.List;

public class ContactItem implements Cloneable, Transportable {

  /** 表示名 **/
  private String mDispName;
  /** vSeiDisp (姓表示) **/
  private String mSeiDisp;
  /** vNamaeDisp (名表示) **/
  private String mNamaeDisp;
  /** vSeiKana (姓ふりがな) **/
  private String mSeiFurigana;
  /** vNameKana (名ふりがな) **/
  private String mNamaeFurigana;
  /** j_account_name (アカウント名) **/
  private String mAcccountName;
  /** 関係性 **/
  private List<RelationItem> mRelation;

  /** 電話番号 **/
  private List<PhoneNumberItem> mPhoneNumbers;

  /** ID **/
  private long mContactId;
  /** MailAddress **/
  private List<String> mMailAddressList;
  /** ニックネーム **/
  private List<String> mNickNames;
  /** スコア **/
  private int mScore;

  /**
   * Not set by the constructor, so it stays 0 until setMissedCallTime is called. The account name
   * likewise stays null until setAccountName is called.
   */
  private long mMissedCallTime;

  public ContactItem(long id, String dispName, String seiDisp, String namaeDisp, String seiFurigana,
      String namaeFurigana, List<String> mailAddressList, List<PhoneNumberItem> numbers,
      List<RelationItem> relation, List<String> nicknames, int score) {
    mContactId = id;
    mDispName = dispName;
    mSeiDisp = seiDisp;
    mNamaeDisp = namaeDisp;
    mSeiFurigana = seiFurigana;
    mNamaeFurigana = namaeFurigana;
    // The caller's lists are stored by reference, not copied, so later changes to them show
    // through this item. Any of them may be null.
    mMailAddressList = mailAddressList;
    mPhoneNumbers = numbers;
    mRelation = relation;
    mNickNames = nicknames;
    mScore = score;
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof ContactItem)) {
      return false;
    }
    // Compares only contact ids, so two items with different names but the same id are equal.
    return this.mContactId == ((ContactItem) other).getContactId();
  }

  @Override
  public int hashCode() {
    // Casts the id to int, keeping its low 32 bits, then multiplies by 31; for example, id 5 gives
    // 155. Equal ids always give equal hashes, matching equals. Because setContactId changes the
    // hash, the id should stay fixed while the item is in a hash-based collection.
    return 31 * (int) mContactId;
  }

  public String getDispName() {
    return mDispName;
  }

  public void setDispName(String dispName) {
    mDispName = dispName;
  }

  public String getSeiDisp() {
    return mSeiDisp;
  }

  public void setSeiDisp(String seiDisp) {
    mSeiDisp = seiDisp;
  }

  public String getNamaeDisp() {
    return mNamaeDisp;
  }

  public void setNamaeDisp(String namaeDisp) {
    mNamaeDisp = namaeDisp;
  }

  public String getSeiFurigana() {
    return mSeiFurigana;
  }

  public void setSeiFurigana(String seiFurigana) {
    mSeiFurigana = seiFurigana;
  }

  public String getNamaeFurigana() {
    return mNamaeFurigana;
  }

  public void setNamaeFurigana(String namaeFurigana) {
    mNamaeFurigana = namaeFurigana;
  }

  public String getAccountName() {
    return mAcccountName;
  }

  public void setAccountName(String acccountName) {
    mAcccountName = acccountName;
  }

  public List<RelationItem> getRelation() {
    return mRelation;
  }

  public void setRelation(List<RelationItem> relation) {
    mRelation = relation;
  }

  public void addRelation(RelationItem relation) {
    // The list is created lazily, so adding works whether the field was null or was set by the
    // constructor.
    if (mRelation == null) {
      mRelation = new ArrayList<RelationItem>();
    }
    mRelation.add(relation);
  }

  /**
   * 電話番号情報をクリアします。
   */
  public void clearPhoneNumbers() {
    // Either branch leaves an empty, non-null list, so getPhoneNumbers returns an empty list
    // afterwards rather than null.
    if (mPhoneNumbers == null) {
      mPhoneNumbers = new ArrayList<PhoneNumberItem>();
    } else {
      mPhoneNumbers.clear();
    }
  }

  public List<PhoneNumberItem> getPhoneNumbers() {
    return mPhoneNumbers;
  }

  public void addPhoneNumber(PhoneNumberItem phoneNumber) {
    if (mPhoneNumbers == null) {
      mPhoneNumbers = new ArrayList<PhoneNumberItem>();
    }
    mPhoneNumbers.add(phoneNumber);
  }

  public void setPhoneNumbers(List<PhoneNumberItem> phoneNumbers) {
    // Unlike the other list setters, this copies the given list, so later changes to the argument
    // do not affect this item. A null argument throws NullPointerException from the ArrayList
    // constructor.
    mPhoneNumbers = new ArrayList<PhoneNumberItem>(phoneNumbers);
  }

  /**
   * @return 登録されている電話番号の件数
   */
  public int countPhoneNumbers() {
    // A list that was never created counts as zero numbers.
    if (mPhoneNumbers == null) {
      return 0;
    }
    return mPhoneNumbers.size();
  }

  public void setContactId(long contactId) {
    mContactId = contactId;
  }

  public long getContactId() {
    return mContactId;
  }

  public List<String> getMailAddressList() {
    return mMailAddressList;
  }

  public void setMailAddressList(List<String> mailAddressList) {
    mMailAddressList = mailAddressList;
  }

  public void addMailAddress(String address) {
    if (mMailAddressList == null) {
      mMailAddressList = new ArrayList<String>();
    }
    mMailAddressList.add(address);
  }

  public List<String> getNickNames() {
    return mNickNames;
  }

  public void setNickNames(List<String> nicknames) {
    mNickNames = nicknames;
  }

  public void addNickName(String nickName) {
    if (mNickNames == null) {
      mNickNames = new ArrayList<String>();
    }
    mNickNames.add(nickName);
  }

  public int getScore() {
    return mScore;
  }

  public void setScore(int score) {
    mScore = score;
  }

  public long getMissedCallTime() {
    return mMissedCallTime;
  }

  public void setMissedCallTime(long calllogTimeStamp) {
    mMissedCallTime = calllogTimeStamp;
  }

  @Override
  public ContactItem clone() {
    try {
      // super.clone first makes a field-for-field shallow copy, and casting with getClass keeps
      // the runtime type when a subclass is cloned. The steps below then replace the reference
      // fields so that the clone shares no lists with the original.
      ContactItem ret = this.getClass().cast(super.clone());
      ret.mDispName = mDispName != null ? new String(mDispName) : null;
      ret.mSeiDisp = mSeiDisp != null ? new String(mSeiDisp) : null;
      ret.mNamaeDisp = mNamaeDisp != null ? new String(mNamaeDisp) : null;
      ret.mSeiFurigana = mSeiFurigana != null ? new String(mSeiFurigana) : null;
      ret.mNamaeFurigana = mNamaeFurigana != null ? new String(mNamaeFurigana) : null;
      ret.mAcccountName = mAcccountName != null ? new String(mAcccountName) : null;

      ret.mContactId = mContactId;
      ret.mScore = mScore;
      ret.mMissedCallTime = mMissedCallTime;

      // Each list is rebuilt: a null list becomes an empty one and null elements are dropped, so
      // nicknames [a, null, b] clone to [a, b]. RelationItem and PhoneNumberItem elements are
      // copied through their copy constructors.
      List<RelationItem> rel = new ArrayList<RelationItem>();
      if (mRelation != null) {
        for (RelationItem item : mRelation) {
          if (item != null) {
            rel.add(new RelationItem(item));
          }
        }
      }
      ret.mRelation = rel;

      List<PhoneNumberItem> phoneNumbers = new ArrayList<PhoneNumberItem>();
      if (mPhoneNumbers != null) {
        for (PhoneNumberItem item : mPhoneNumbers) {
          if (item != null) {
            phoneNumbers.add(new PhoneNumberItem(item));
          }
        }
      }
      ret.mPhoneNumbers = phoneNumbers;

      List<String> mailAddressList = new ArrayList<String>();
      if (mMailAddressList != null) {
        for (String ma : mMailAddressList) {
          if (ma != null) {
            mailAddressList.add(new String(ma));
          }
        }
      }
      ret.mMailAddressList = mailAddressList;

      List<String> nickNames = new ArrayList<String>();
      if (mNickNames != null) {
        for (String nn : mNickNames) {
          if (nn != null) {
            nickNames.add(new String(nn));
          }
        }
      }
      ret.mNickNames = nickNames;
      return ret;
    } catch (CloneNotSupportedException cnse) {
      // Wraps the checked exception. Since this class implements Cloneable, Object.clone does not
      // throw it here.
      throw new RuntimeException(cnse);
    }
  }

}
