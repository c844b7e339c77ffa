/*
 * Holds seven organization strings for a contact, such as company, title and department. The
 * fields are private and have no setters, so an instance does not change after construction.
 */
package com.draratro.csx.sagent.recipe.common.api.contact;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.io.Serializable;

public class OrganizationItem implements Transportable, Serializable {

  private String mCompany; // company
  private String mTitle; // title
  private String mDepartment; // department
  private String mJobDescription; // job_description
  private String mSymbol; // symbol
  private String mPhoneticName; // phonetic_name
  private String mOfficeLocation; // office_location

  public OrganizationItem(OrganizationItem item) {
    // Copies each field from the given item; a null argument throws NullPointerException on the
    // first read.
    mCompany = item.mCompany;
    mTitle = item.mTitle;
    mDepartment = item.mDepartment;
    mJobDescription = item.mJobDescription;
    mSymbol = item.mSymbol;
    mPhoneticName = item.mPhoneticName;
    mOfficeLocation = item.mOfficeLocation;
  }

  public OrganizationItem(String company, String ttl, String depart, String jobDes, String smbl, String name,
      String loc) {
    mCompany = company;
    mTitle = ttl;
    mDepartment = depart;
    mJobDescription = jobDes;
    mSymbol = smbl;
    // Arguments follow the field order, so the sixth argument, name, becomes the phonetic name.
    mPhoneticName = name;
    mOfficeLocation = loc;
  }

  public String getCompany() {
    return mCompany;
  }

  public String getTitle() {
    return mTitle;
  }

  public String getDepartment() {
    return mDepartment;
  }

  /**
   * Each getter returns its field as passed to a constructor, possibly null.
   */
  public String getJob_description() {
    return mJobDescription;
  }

  public String getSymbol() {
    return mSymbol;
  }

  public String getPhonetic_name() {
    return mPhoneticName;
  }

  public String getOffice_location() {
    return mOfficeLocation;
  }

}
