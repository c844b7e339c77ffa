/*
 * Holds one phone number with its type and label. ContactItem.clone copies these through the copy
 * constructor.
 */
package com.draratro.csx.sagent.recipe.common.api.contact;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.io.Serializable;

public class PhoneNumberItem implements Cloneable, Transportable, Serializable {

  /** 電話番号 **/
  private String mNumber;
  /** 電話番号タイプ **/
  private int mType;
  /** 電話番号ラベル **/
  private String mLabel;

  public PhoneNumberItem(PhoneNumberItem copyfrom) {
    // Copies field by field; a null argument throws NullPointerException.
    mNumber = copyfrom.mNumber;
    mType = copyfrom.mType;
    mLabel = copyfrom.mLabel;
  }

  public PhoneNumberItem(String number) {
    mNumber = number;
    // When only a number is given, the type defaults to 0 and the label to an empty string.
    mType = 0;
    mLabel = "";
  }

  public PhoneNumberItem(String number, int type, String label) {
    mNumber = number;
    mType = type;
    mLabel = label;
  }

  public String getNumber() {
    return mNumber;
  }

  public int getType() {
    return mType;
  }

  public String getLabel() {
    return mLabel;
  }

  @Override
  public PhoneNumberItem clone() {
    try {
      // There are no setters, so the fields stay fixed. The copied strings give the clone its own
      // String objects.
      PhoneNumberItem ret = (PhoneNumberItem) super.clone();
      ret.mNumber = mNumber != null ? new String(mNumber) : null;
      ret.mLabel = mLabel != null ? new String(mLabel) : null;
      ret.mType = mType;
      return ret;
    } catch (CloneNotSupportedException cnse) {
      throw new RuntimeException(cnse);
    }
  }

}
