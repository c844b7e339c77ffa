/*
 * Holds one mail's id, message id, date, sender name and address, subject, body and two flags.
 * Only the name can be changed after construction.
 */
package com.draratro.csx.sagent.recipe.common.api.contact;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.io.Serializable;

/**
 * メール1件の情報を格納する。
 */
public final class MailReadItem implements Comparable<MailReadItem>, Cloneable, Transportable, Serializable {

  private int mId;
  private String mMsgId;
  private long mDate;
  private String mName;
  private String mAddress;
  private String mSubject;
  private String mBody;
  private boolean mIsRead;
  private boolean mIsOverLimitOfBody;

  public MailReadItem(int id, String messageId, long date, String name, String address, String subject, String body,
      boolean isRead, boolean isOverLimitOfBody) {
    mId = id;
    mMsgId = messageId;
    mDate = date;
    mName = name;
    mAddress = address;
    mSubject = subject;
    mBody = body;
    mIsRead = isRead;
    mIsOverLimitOfBody = isOverLimitOfBody;
  }

  public int getId() {
    return mId;
  }

  public String getMsgId() {
    return mMsgId;
  }

  public long getDate() {
    return mDate;
  }

  public String getName() {
    return mName;
  }

  public void setName(String name) {
    mName = name;
  }

  public String getSubject() {
    return mSubject;
  }

  public String getAddress() {
    return mAddress;
  }

  public String getBody() {
    return mBody;
  }

  public boolean isRead() {
    return mIsRead;
  }

  public boolean isOverLimitOfBody() {
    return mIsOverLimitOfBody;
  }

  /** 新しい日付が先に来る順に並べる。 */
  @Override
  public int compareTo(MailReadItem item) {
    // Uses explicit comparisons instead of subtracting the longs, which could overflow. For
    // example, dates 200 and 100 make the 200 item sort first, and equal dates return 0.
    if (item.mDate < this.mDate) {
      return -1;
    } else if (this.mDate < item.mDate) {
      return 1;
    } else {
      return 0;
    }
  }

  @Override
  public MailReadItem clone() {
    try {
      // super.clone already copies every field, including mMsgId, mSubject and mIsOverLimitOfBody.
      // The assignments below store the same values again, so the clone shares its strings with
      // the original.
      MailReadItem ret = this.getClass().cast(super.clone());
      ret.mId = mId;
      ret.mDate = mDate;
      ret.mName = mName;
      ret.mAddress = mAddress;
      ret.mBody = mBody;
      ret.mIsRead = mIsRead;
      return ret;
    } catch (CloneNotSupportedException cnse) {
      throw new RuntimeException(cnse);
    }
  }

}
