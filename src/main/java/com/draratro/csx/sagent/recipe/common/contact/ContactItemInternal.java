/*
 * Mutable, serializable contact record that CachedContactItem stores in its cache. It holds name
 * parts, a single mail address, several lists of contact details, a score and a contact id. The
 * no-argument constructor starts all nine lists empty, while the name-based constructors leave any
 * list they are not given as null. For that reason the add methods create a list on first use, and
 * countPhoneNumbers treats null as zero. clone makes new lists and copies each list element.
 */
package com.draratro.csx.sagent.recipe.common.contact;

import com.draratro.csx.sagent.recipe.common.api.contact.OrganizationItem;
import com.draratro.csx.sagent.recipe.common.api.contact.PhoneNumberItem;
import com.draratro.csx.sagent.recipe.common.api.contact.RelationItem;
import com.draratro.csx.sagent.recipe.common.api.contact.StructuredPostalItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 内部処理用連絡先情報クラス
 */
public class ContactItemInternal implements Cloneable, Serializable {

    /**
     * When seeding the cache, CachedContactItem collects this value as a key name.
     */
    private String mDispName;
    private String mSeiDisp;
    private String mNamaeDisp;
    private String mSeiFurigana;
    private String mNamaeFurigana;

    /**
     * A single address set by the constructors and kept apart from mMailAddressList; nothing here
     * keeps the two in step.
     */
    private String mMailAddress;
    private List<PhoneNumberItem> mPhoneNumbers;
    private List<String> mMailAddressList;
    private List<OrganizationItem> mOrganizations;
    private List<StructuredPostalItem> mStructuredPostals;
    private List<RelationItem> mRelation;
    private List<String> mGroupMembership;

    private List<Date> mCallOutLog;

    private List<String> mNickNames;
    private List<String> mNote;

    private String mPrefixName;
    private String mSuffixName;
    private String mMiddleName;

    /**
     * A plain value with no rule attached here; clone carries it over unchanged.
     */
    private int mScore;

    /**
     * Stays 0 unless set through the id constructor or setContactId. CachedContactItem merges
     * entries by this id, so entries left at 0 replace one another.
     */
    private long mContactId;

    /**
     * Every list field starts as an empty list, so the list getters return non-null right after
     * construction.
     */
    public ContactItemInternal() {
        mPhoneNumbers = new ArrayList<PhoneNumberItem>();
        mRelation = new ArrayList<RelationItem>();
        mMailAddressList = new ArrayList<String>();
        mOrganizations = new ArrayList<OrganizationItem>();
        mStructuredPostals = new ArrayList<StructuredPostalItem>();
        mGroupMembership = new ArrayList<String>();
        mCallOutLog = new ArrayList<Date>();
        mNickNames = new ArrayList<String>();
        mNote = new ArrayList<String>();
    }


    /**
     * All nine list fields stay null here. The getters return null until a set or add method fills
     * them, or, for the phone list, clearPhoneNumbers.
     */
    public ContactItemInternal(String dispName, String seiDisp, String namaeDisp, String seiFurigana, String namaeFurigana, String mailAddress) {
        this.mDispName = dispName;
        this.mSeiDisp = seiDisp;
        this.mNamaeDisp = namaeDisp;
        this.mSeiFurigana = seiFurigana;
        this.mNamaeFurigana = namaeFurigana;
        this.mMailAddress = mailAddress;
    }

    public ContactItemInternal(String dispName, String seiDisp, String namaeDisp, String seiFurigana, String namaeFurigana, String mailAddress, List<PhoneNumberItem> phoneNumbers) {
        this(dispName, seiDisp, namaeDisp, seiFurigana, namaeFurigana, mailAddress);
        // The list is stored by reference, so later changes the caller makes to it show up in this
        // object.
        this.mPhoneNumbers = phoneNumbers;
    }

    public ContactItemInternal(String dispName, String seiDisp, String namaeDisp, String seiFurigana, String namaeFurigana, String mailAddress, List<PhoneNumberItem> phoneNumbers, List<RelationItem> relation, List<String> groupMembership, List<Date> callOutLog) {
        // The mail address list, organizations, postal addresses, nicknames and notes stay null
        // both in this constructor and in the one that takes an id.
        this(dispName, seiDisp, namaeDisp, seiFurigana, namaeFurigana, mailAddress, phoneNumbers);
        this.mRelation = relation;
        this.mGroupMembership = groupMembership;
        this.mCallOutLog = callOutLog;
    }

    public ContactItemInternal(String dispName, String seiDisp, String namaeDisp, String seiFurigana, String namaeFurigana, String mailAddress, List<PhoneNumberItem> phoneNumbers, List<RelationItem> relation, List<String> groupMembership, List<Date> callOutLog, long contactId) {
        this(dispName, seiDisp, namaeDisp, seiFurigana, namaeFurigana, mailAddress, phoneNumbers, relation, groupMembership, callOutLog);
        // The only constructor that sets the id; the others leave it at 0.
        this.mContactId = contactId;
    }

    public String getDispName() {
        return mDispName;
    }

    public void setDispName(String dispName) {
        this.mDispName = dispName;
    }

    public String getSeiDisp() {
        return mSeiDisp;
    }

    public void setSeiDisp(String seiDisp) {
        this.mSeiDisp = seiDisp;
    }

    public String getNamaeDisp() {
        return mNamaeDisp;
    }

    public void setNamaeDisp(String namaeDisp) {
        this.mNamaeDisp = namaeDisp;
    }

    public String getSeiFurigana() {
        return mSeiFurigana;
    }

    public void setSeiFurigana(String seiFurigana) {
        this.mSeiFurigana = seiFurigana;
    }

    public String getNamaeFurigana() {
        return mNamaeFurigana;
    }

    public void setNamaeFurigana(String namaeFurigana) {
        this.mNamaeFurigana = namaeFurigana;
    }

    public String getMailAddress() {
        return mMailAddress;
    }

    public void setMailAddress(String mailAddress) {
        this.mMailAddress = mailAddress;
    }

    public List<RelationItem> getRelation() {
        // Returns the live list, which may be null, and changes made to it change this object.
        return mRelation;
    }

    public void setRelation(List<RelationItem> relation) {
        this.mRelation = relation;
    }

    public void addRelation(RelationItem relation) {
        // Creating the list here lets the add methods work after the name-based constructors,
        // which leave lists null. The other add methods follow the same pattern.
        if (mRelation == null) {
            mRelation = new ArrayList<RelationItem>();
        }
        mRelation.add(relation);
    }

    public List<String> getGroupMembership() {
        return mGroupMembership;
    }

    public void setGroupMembership(List<String> groupMembership) {
        this.mGroupMembership = groupMembership;
    }

    public void addGroupMembership(String groupMembership) {
        if (mGroupMembership == null) {
            mGroupMembership = new ArrayList<String>();
        }
        mGroupMembership.add(groupMembership);
    }

    public List<Date> getCallOutLog() {
        return mCallOutLog;
    }

    public void setCallOutLog(List<Date> callOutLog) {
        this.mCallOutLog = callOutLog;
    }

    public void addCallOutLog(Date callOutLog) {
        if (mCallOutLog == null) {
            mCallOutLog = new ArrayList<Date>();
        }
        mCallOutLog.add(callOutLog);
    }

    public void clearPhoneNumbers() {
        // Afterwards the phone list is always a non-null empty list, whichever constructor was
        // used.
        if (mPhoneNumbers == null) {
            mPhoneNumbers = new ArrayList<PhoneNumberItem>();
        } else {
            mPhoneNumbers.clear();
        }
    }

    /**
     * Live list, possibly null after the name-based constructors; countPhoneNumbers and
     * addPhoneNumber handle that case.
     */
    public List<PhoneNumberItem> getPhoneNumbers() {
        return mPhoneNumbers;
    }

    public void addPhoneNumber(PhoneNumberItem phoneNumber) {
        if (mPhoneNumbers == null) {
            mPhoneNumbers = new ArrayList<PhoneNumberItem>();
        }
        mPhoneNumbers.add(phoneNumber);
    }

    public int countPhoneNumbers() {
        // Null counts as zero, so callers need no null check before asking.
        if (mPhoneNumbers == null) {
            return 0;
        }
        return mPhoneNumbers.size();
    }

    public void setContactId(long contactId) {
        this.mContactId = contactId;
    }

    public long getContactId() {
        return this.mContactId;
    }

    public List<String> getMailAddressList() {
        return mMailAddressList;
    }

    public void setMailAddressList(List<String> mailAddressList) {
        this.mMailAddressList = mailAddressList;
    }

    public void addMailAddress(String mailAddress) {
        if (mMailAddressList == null) {
            mMailAddressList = new ArrayList<String>();
        }
        mMailAddressList.add(mailAddress);
    }

    public List<OrganizationItem> getOrganizations() {
        return mOrganizations;
    }

    public void setOrganizations(List<OrganizationItem> organizations) {
        this.mOrganizations = organizations;
    }

    public void addOrganization(OrganizationItem organization) {
        if (mOrganizations == null) {
            mOrganizations = new ArrayList<OrganizationItem>();
        }
        mOrganizations.add(organization);
    }

    public List<StructuredPostalItem> getStructuredPostals() {
        return mStructuredPostals;
    }

    public void setStructuredPostals(List<StructuredPostalItem> structuredPostals) {
        this.mStructuredPostals = structuredPostals;
    }

    public void addStructuredPostal(StructuredPostalItem structuredPostal) {
        if (mStructuredPostals == null) {
            mStructuredPostals = new ArrayList<StructuredPostalItem>();
        }
        mStructuredPostals.add(structuredPostal);
    }


    public List<String> getNickNames() {
        return mNickNames;
    }

    public void setNickNames(List<String> nickName) {
        this.mNickNames = nickName;
    }

    public void addNickName(String nickName) {
        if (mNickNames == null) {
            mNickNames = new ArrayList<String>();
        }
        mNickNames.add(nickName);
    }

    public List<String> getNote() {
        return mNote;
    }

    public void setNote(List<String> note) {
        this.mNote = note;
    }

    public void addNote(String note) {
        if (mNote == null) {
            mNote = new ArrayList<String>();
        }
        mNote.add(note);
    }

    public String getPrefixName() {
        return mPrefixName;
    }

    public void setPrefixName(String prefixName) {
        this.mPrefixName = prefixName;
    }

    public String getSuffixName() {
        return mSuffixName;
    }

    public void setSuffixName(String suffixName) {
        this.mSuffixName = suffixName;
    }

    public String getMiddleName() {
        return mMiddleName;
    }

    public void setMiddleName(String middleName) {
        this.mMiddleName = middleName;
    }

    public int getScore() {
        return mScore;
    }

    public void setScore(int score) {
        this.mScore = score;
    }

    /**
     * Returns a copy whose list fields are all new, non-null lists, even where this object holds
     * null. The copy's lists can be changed without touching the original's.
     */
    @Override
    public ContactItemInternal clone() {
        try {
            // super.clone copies every field shallowly, including the name strings, score and id;
            // the code below replaces only the list fields. Casting through getClass keeps
            // subclasses working.
            ContactItemInternal clonedObject = (ContactItemInternal) getClass().cast(super.clone());
            // Null elements are dropped, so a relation list [a, null, b] clones to two copies made
            // with the RelationItem copy constructor. The lists below follow the same pattern with
            // their own copy constructors.
            List<RelationItem> relations = new ArrayList<RelationItem>();
            if (mRelation != null) {
                for (RelationItem item : mRelation) {
                    if (item != null) {
                        relations.add(new RelationItem(item));
                    }
                }
            }
            clonedObject.mRelation = relations;
            List<String> groups = new ArrayList<String>();
            if (mGroupMembership != null) {
                for (String item : mGroupMembership) {
                    if (item != null) {
                        // new String gives a separate String object with the same characters.
                        groups.add(new String(item));
                    }
                }
            }
            clonedObject.mGroupMembership = groups;
            List<Date> logs = new ArrayList<Date>();
            if (mCallOutLog != null) {
                for (Date item : mCallOutLog) {
                    // Each Date is cloned because Date is mutable.
                    logs.add((Date) item.clone());
                }
            }
            clonedObject.mCallOutLog = logs;
            List<PhoneNumberItem> phones = new ArrayList<PhoneNumberItem>();
            if (mPhoneNumbers != null) {
                for (PhoneNumberItem item : mPhoneNumbers) {
                    if (item != null) {
                        phones.add(new PhoneNumberItem(item));
                    }
                }
            }
            clonedObject.mPhoneNumbers = phones;

            List<String> mailList = new ArrayList<String>();
            if (mMailAddressList != null) {
                for (String item : mMailAddressList) {
                    if (item != null) {
                        mailList.add(new String(item));
                    }
                }
            }
            clonedObject.mMailAddressList = mailList;

            List<OrganizationItem> orgList = new ArrayList<OrganizationItem>();
            if (mOrganizations != null) {
                for (OrganizationItem item : mOrganizations) {
                    if (item != null) {
                        orgList.add(new OrganizationItem(item));
                    }
                }
            }
            clonedObject.mOrganizations = orgList;

            List<StructuredPostalItem> postList = new ArrayList<StructuredPostalItem>();
            if (mStructuredPostals != null) {
                for (StructuredPostalItem item : mStructuredPostals) {
                    if (item != null) {
                        postList.add(new StructuredPostalItem(item));
                    }
                }
            }
            clonedObject.mStructuredPostals = postList;

            List<String> nickNamesList = new ArrayList<String>();
            if (mNickNames != null) {
                for (String item : mNickNames) {
                    if (item != null) {
                        nickNamesList.add(new String(item));
                    }
                }
            }
            clonedObject.mNickNames = nickNamesList;

            List<String> noteList = new ArrayList<String>();
            if (mNote != null) {
                for (String item : mNote) {
                    if (item != null) {
                        noteList.add(new String(item));
                    }
                }
            }
            clonedObject.mNote = noteList;

            return clonedObject;
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so Object.clone does not throw here; the wrap only
            // satisfies the checked exception.
            throw new RuntimeException(e);
        }
    }
}
