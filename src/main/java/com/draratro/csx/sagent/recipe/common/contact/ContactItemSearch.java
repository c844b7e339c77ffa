/*
 * Builds, once per contact and locale, a set of lowercase name forms and an attribute string, then
 * answers a family of match tests against a query. The constructor does all the preparation: it
 * lowercases the names, passes the display and furigana names through StringConverter, splits a
 * lone space-containing name into two parts, and derives joined, ASCII and tokenized forms. The
 * match methods only read these fields. mScore is the one value that changes after construction:
 * callers raise it through setScore or plusScore, and getContactItem copies it into the wrapped
 * item.
 */
package com.draratro.csx.sagent.recipe.common.contact;

import com.draratro.csx.sagent.common.util.common.StringConverter;
import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.recipe.common.api.contact.OrganizationItem;
import com.draratro.csx.sagent.recipe.common.api.contact.PhoneNumberItem;
import com.draratro.csx.sagent.recipe.common.api.contact.RelationItem;
import com.draratro.csx.sagent.recipe.common.api.contact.StructuredPostalItem;

import java.util.Locale;

/**
 * Wraps a contact item with normalized name forms and a match score.
 */
public class ContactItemSearch {
    /**
     * Wrapped item; the field is never replaced, but getContactItem writes mScore into it on every
     * call.
     */
    private ContactItemInternal mContactItem;
    /**
     * Starts at 0 and changes only through setScore and plusScore; DataComparator orders wrappers
     * by it, highest first.
     */
    private int mScore;
    private String mSeiDispLower;
    private String mSeiDispLowerAscii;
    private String mNamaeDispLower;
    private String mNamaeDispLowerAscii;
    private String mSeiFuriganaLower;
    private String mNamaeFuriganaLower;
    private String mSeiNameFuriganaLower;
    /**
     * mSeinameDisp and mNameseiDisp stay null unless both mSeiDispLower and mNamaeDispLower end up
     * non-empty; every reader guards them with StringUtil.isEmpty.
     */
    private String mSeinameDisp;
    private String mNameseiDisp;
    private String mMiddleNameLower;
    private String mMiddleNameLowerAscii;
    /**
     * Space-separated tokens of the final display name, read only by isNameRevContainMatch.
     */
    private String[] mNameArrayDisp;
    /**
     * Lowercased, space-prefixed attribute values from getAttribute, searched by
     * isAttrStartWithMatch.
     */
    private String mAttribute;

    public ContactItemSearch(final ContactItemInternal contactItem, final Locale locale) {
        mContactItem  = contactItem;
        // A null value becomes an empty string; display names are lowercased with the given locale
        // and trimmed before conversion, while the furigana below are not trimmed.
        mSeiDispLower = mContactItem.getSeiDisp() == null ? ""
                : mContactItem.getSeiDisp().toLowerCase(locale).trim();
        mSeiDispLower = StringConverter.zenkakuSpace2hankaku(mSeiDispLower);
        mSeiDispLower = StringConverter.hirakana2Katakana(mSeiDispLower);
        mSeiDispLowerAscii = StringConverter.latin2ascii(mSeiDispLower);
        mNamaeDispLower = mContactItem.getNamaeDisp() == null ? ""
                : mContactItem.getNamaeDisp().toLowerCase(locale).trim();
        mNamaeDispLower = StringConverter.zenkakuSpace2hankaku(mNamaeDispLower);
        mNamaeDispLower = StringConverter.hirakana2Katakana(mNamaeDispLower);
        mNamaeDispLowerAscii = StringConverter.latin2ascii(mNamaeDispLower);

        // Split fullname to surname and other names
        if (mSeiDispLower.length() == 0 && mNamaeDispLower.length() > 0 && mNamaeDispLower.contains(" ")) {
            // Runs only when exactly one part is empty and the other contains a space, cutting at
            // the last space: mSeiDispLower "" and mNamaeDispLower "anna maria berg" become "anna
            // maria" and "berg".
            final int index = mNamaeDispLower.lastIndexOf(" ");
            mSeiDispLower = mNamaeDispLower.substring(0, index);
            mNamaeDispLower = mNamaeDispLower.substring(index + 1, mNamaeDispLower.length());
        } else if (mSeiDispLower.length() > 0 && mNamaeDispLower.length() == 0 && mSeiDispLower.contains(" ")) {
            // Mirror case: the text after the last space moves out, so "anna maria berg" in
            // mSeiDispLower leaves "anna maria" there and puts "berg" in mNamaeDispLower.
            final int index = mSeiDispLower.lastIndexOf(" ");
            mNamaeDispLower = mSeiDispLower.substring(index + 1, mSeiDispLower.length());
            mSeiDispLower = mSeiDispLower.substring(0, index);
        }
        // The ASCII forms are recomputed because the split above may have moved text between the
        // two fields, which would leave the earlier ASCII values out of step.
        mSeiDispLowerAscii = StringConverter.latin2ascii(mSeiDispLower);
        mNamaeDispLowerAscii = StringConverter.latin2ascii(mNamaeDispLower);

        // Furigana get the same null handling and conversions plus hankakuKana2ZenkakuKana, then
        // the same last-space split below.
        mSeiFuriganaLower = mContactItem.getSeiFurigana() == null ? ""
                : mContactItem.getSeiFurigana().toLowerCase(locale);
        mSeiFuriganaLower = StringConverter.zenkakuSpace2hankaku(mSeiFuriganaLower);
        mSeiFuriganaLower = StringConverter.hirakana2Katakana(mSeiFuriganaLower);
        mSeiFuriganaLower = StringConverter.hankakuKana2ZenkakuKana(mSeiFuriganaLower);
        mNamaeFuriganaLower = mContactItem.getNamaeFurigana() == null ? ""
                : mContactItem.getNamaeFurigana().toLowerCase(locale);
        mNamaeFuriganaLower = StringConverter.zenkakuSpace2hankaku(mNamaeFuriganaLower);
        mNamaeFuriganaLower = StringConverter.hirakana2Katakana(mNamaeFuriganaLower);
        mNamaeFuriganaLower = StringConverter.hankakuKana2ZenkakuKana(mNamaeFuriganaLower);

        if (mSeiFuriganaLower.length() == 0 && mNamaeFuriganaLower.length() > 0 && mNamaeFuriganaLower.contains(" ")) {
            final int index = mNamaeFuriganaLower.lastIndexOf(" ");
            mSeiFuriganaLower = mNamaeFuriganaLower.substring(0, index);
            mNamaeFuriganaLower = mNamaeFuriganaLower.substring(index + 1, mNamaeFuriganaLower.length());
        } else if (mSeiFuriganaLower.length() > 0 && mNamaeFuriganaLower.length() == 0 && mSeiFuriganaLower.contains(" ")) {
            final int index = mSeiFuriganaLower.lastIndexOf(" ");
            mNamaeFuriganaLower = mSeiFuriganaLower.substring(index + 1, mSeiFuriganaLower.length());
            mSeiFuriganaLower = mSeiFuriganaLower.substring(0, index);
        }

        // Joined with no separator; if one part is empty this is just the other part, and if both
        // are empty it is empty and skipped by the match methods.
        mSeiNameFuriganaLower = mSeiFuriganaLower + mNamaeFuriganaLower;

        mSeinameDisp = null;
        mNameseiDisp = null;
        // The middle name gets only lowercasing, trimming and an ASCII copy; it is never split or
        // passed through the kana conversions.
        mMiddleNameLower = mContactItem.getMiddleName() == null ? ""
                : mContactItem.getMiddleName().toLowerCase(locale).trim();
        mMiddleNameLowerAscii = StringConverter.latin2ascii(mMiddleNameLower);
        mScore = 0;

        // Both orders are built only when both parts are non-empty, for example "yamada" and
        // "taro" give "yamadataro" and "taroyamada".
        if (!(StringUtil.isEmpty(mSeiDispLower) || StringUtil.isEmpty(mNamaeDispLower))) {
            mSeinameDisp = mSeiDispLower + mNamaeDispLower;
            mNameseiDisp = mNamaeDispLower + mSeiDispLower;
        }

        // Rebuilds the display name with one space between the parts so that it can be tokenized;
        // spaces left inside mSeiDispLower also split it.
        String name = "";
        if (!StringUtil.isEmpty(mSeiDispLower)) {
            name = mSeiDispLower + " ";
        }

        if (!StringUtil.isEmpty(mNamaeDispLower)) {
            name = name + mNamaeDispLower;
        }
        // With both parts empty this yields one empty token, which isNameRevContainMatch skips by
        // its length check; String.split drops trailing empties, so "a " gives just "a".
        mNameArrayDisp = name.split(" ");
        mAttribute = getAttribute(locale);
    }

    /**
     * Copies the current score into the wrapped item before returning it, so the item holds the
     * score as of this call and later changes need another call.
     */
    public ContactItemInternal getContactItem() {
        mContactItem.setScore(mScore);
        return mContactItem;
    }

    public int getScore() {
        return mScore;
    }

    public void setScore(final int score) {
        mScore = score;
    }

    public void plusScore(final int score) {
        mScore += score;
    }

    /**
     * Case-sensitive String.equals against seven stored forms, so the query matches only if it is
     * already in the same lowercased, converted form; every form is skipped when empty, so an
     * empty query never matches.
     */
    public boolean isNameEqualMatch(final String name) {
        return ((!StringUtil.isEmpty(mSeinameDisp)) && (mSeinameDisp.equals(name))
            || (!StringUtil.isEmpty(mNameseiDisp)) && (mNameseiDisp.equals(name))
            || (!StringUtil.isEmpty(mSeiDispLower)) && (mSeiDispLower.equals(name))
            || (!StringUtil.isEmpty(mNamaeDispLower)) && (mNamaeDispLower.equals(name))
            || (!StringUtil.isEmpty(mSeiFuriganaLower)) && (mSeiFuriganaLower.equals(name))
            || (!StringUtil.isEmpty(mNamaeFuriganaLower)) && (mNamaeFuriganaLower.equals(name))
            || (!StringUtil.isEmpty(mMiddleNameLower)) && (mMiddleNameLower.equals(name)));
    }

    /**
     * Unlike isNameSimilarMatch, tries only whole-name forms with StringUtil.isSimilar: both
     * display orders and the joined furigana.
     */
    public boolean isNameSimilarMatchExact(final String name) {
        return ((!StringUtil.isEmpty(mSeinameDisp)) && StringUtil.isSimilar(name, mSeinameDisp)
                        || (!StringUtil.isEmpty(mNameseiDisp)) && StringUtil.isSimilar(name, mNameseiDisp)
                        || (!StringUtil.isEmpty(mSeiNameFuriganaLower))
                           && StringUtil.isSimilar(name, mSeiNameFuriganaLower));
    }

    /**
     * Tests the same seven forms as isNameEqualMatch with StringUtil.isSimilar instead of equality
     * and returns true on the first form that passes.
     */
    public boolean isNameSimilarMatch(final String name) {
        return ((!StringUtil.isEmpty(mSeinameDisp)) && StringUtil.isSimilar(name, mSeinameDisp)
                        || (!StringUtil.isEmpty(mNameseiDisp)) && StringUtil.isSimilar(name, mNameseiDisp)
                        || (!StringUtil.isEmpty(mSeiDispLower)) && StringUtil.isSimilar(name, mSeiDispLower)
                        || (!StringUtil.isEmpty(mNamaeDispLower)) && StringUtil.isSimilar(name, mNamaeDispLower)
                        || (!StringUtil.isEmpty(mSeiFuriganaLower))
                           && StringUtil.isSimilar(name, mSeiFuriganaLower)
                        || (!StringUtil.isEmpty(mNamaeFuriganaLower))
                           && StringUtil.isSimilar(name, mNamaeFuriganaLower)
                        || (!StringUtil.isEmpty(mMiddleNameLower))
                           && StringUtil.isSimilar(name, mMiddleNameLower));
    }

    /**
     * Only the three ASCII forms take part; the same one-element mode array, starting at 0, is
     * passed to all three StringUtil.isSimilarSound calls.
     */
    public boolean isNameSimilarSoundMatch(final String name) {
        int[] mode = new int[1];
        mode[0] = 0;
        return ((!StringUtil.isEmpty(mSeiDispLowerAscii))
                            && StringUtil.isSimilarSound(name, mSeiDispLowerAscii, false, mode))
                        || ((!StringUtil.isEmpty(mNamaeDispLowerAscii))
                               && StringUtil.isSimilarSound(name, mNamaeDispLowerAscii, false,
                                   mode))
                        || ((!StringUtil.isEmpty(mMiddleNameLowerAscii))
                               && StringUtil.isSimilarSound(name, mMiddleNameLowerAscii, false,
                                   mode));
    }

    /**
     * String.startsWith is true for an empty prefix, so an empty query matches whenever any of the
     * seven forms is non-empty.
     */
    public boolean isNameStartWithMatch(final String name) {
        return ((!StringUtil.isEmpty(mSeinameDisp)) && (mSeinameDisp.startsWith(name))
                        || (!StringUtil.isEmpty(mNameseiDisp)) && (mNameseiDisp.startsWith(name))
                        || (!StringUtil.isEmpty(mSeiDispLower)) && (mSeiDispLower.startsWith(name))
                        || (!StringUtil.isEmpty(mNamaeDispLower)) && (mNamaeDispLower.startsWith(name))
                        || (!StringUtil.isEmpty(mSeiFuriganaLower)) && (mSeiFuriganaLower.startsWith(name))
                        || (!StringUtil.isEmpty(mNamaeFuriganaLower)) && (mNamaeFuriganaLower.startsWith(name))
                        || (!StringUtil.isEmpty(mMiddleNameLower)) && (mMiddleNameLower.startsWith(name)));
    }

    /**
     * Appends relations, organizations, postal parts, phone labels, groups, nicknames and notes in
     * that order, each non-empty value preceded by one space, then lowercases the whole with the
     * locale; a company "north" and a title "lead" give " north lead". isAttrStartWithMatch relies
     * on that leading space. Each list getter must return non-null, or the for-each throws.
     */
    private String getAttribute(final Locale locale) {
        String attribute = "";

        for (RelationItem item : mContactItem.getRelation()) {
            if (StringUtil.isNotEmpty(item.getName())) {
                attribute = attribute + " " + item.getName();
            }

            if (StringUtil.isNotEmpty(item.getLabel())) {
                attribute = attribute + " " + item.getLabel();
            }
        }

        for (OrganizationItem item : mContactItem.getOrganizations()) {
            if (StringUtil.isNotEmpty(item.getCompany())) {
                attribute = attribute + " " + item.getCompany();
            }

            if (StringUtil.isNotEmpty(item.getDepartment())) {
                attribute = attribute + " " + item.getDepartment();
            }

            if (StringUtil.isNotEmpty(item.getTitle())) {
                attribute = attribute + " " + item.getTitle();
            }
        }

        for (StructuredPostalItem item : mContactItem.getStructuredPostals()) {
            if (StringUtil.isNotEmpty(item.getCity())) {
                attribute = attribute + " " + item.getCity();
            }

            if (StringUtil.isNotEmpty(item.getCountry())) {
                attribute = attribute + " " + item.getCountry();
            }

            if (StringUtil.isNotEmpty(item.getRegion())) {
                attribute = attribute + " " + item.getRegion();
            }
        }

        for (PhoneNumberItem item : mContactItem.getPhoneNumbers()) {
            if (StringUtil.isNotEmpty(item.getLabel())) {
                attribute = attribute + " " + item.getLabel();
            }
        }

        for (String string : mContactItem.getGroupMembership()) {
            if (StringUtil.isNotEmpty(string)) {
                attribute = attribute + " " + string;
            }
        }

        for (String string : mContactItem.getNickNames()) {
            if (StringUtil.isNotEmpty(string)) {
                attribute = attribute + " " + string;
            }
        }

        for (String string : mContactItem.getNote()) {
            if (StringUtil.isNotEmpty(string)) {
                attribute = attribute + " " + string;
            }
        }

        return attribute.toLowerCase(locale);
    }

    /**
     * Searching for a space plus the keyword hits the start of any space-separated word in
     * mAttribute; the keyword is compared as given, while mAttribute is lowercased.
     */
    public boolean isAttrStartWithMatch(final String keyWord) {
        boolean result = false;
        String reg = " " + keyWord;

        if ((!StringUtil.isEmpty(mAttribute)) && mAttribute.contains(reg)) {
            result = true;
        }

        if (result == true) {
            return result;
        }

        // Fallback: split the keyword on の and try each piece the same way, so "xのy" tries "x" and
        // then "y" and stops at the first hit. A keyword without の gives one piece, already tested
        // above, so the loop is skipped.
        String[] attrArray = keyWord.split("の");

        if (attrArray.length > 1) {
            for (String item : attrArray) {
                reg = " " + item;

                if ((!StringUtil.isEmpty(mAttribute)) && mAttribute.contains(reg)) {
                    result = true;

                    break;
                }
            }
        }

        return result;
    }

    /**
     * Runs in the reverse direction from isNameStartWithMatch: true when the query contains a
     * stored display form, so the query "call taro now" matches "taro". Furigana and the middle
     * name are not checked.
     */
    public boolean isNameContainMatch(final String name) {
        return ((!StringUtil.isEmpty(mSeinameDisp)) && name.contains(mSeinameDisp)
                        || (!StringUtil.isEmpty(mNameseiDisp)) && name.contains(mNameseiDisp)
                        || (!StringUtil.isEmpty(mSeiDispLower)) && (name.contains(mSeiDispLower))
                        || (!StringUtil.isEmpty(mNamaeDispLower)) && (name.contains(mNamaeDispLower)));
    }

    /**
     * Matches the query exactly against single display-name tokens: with "anna maria" and "berg"
     * the tokens are "anna", "maria" and "berg", so "maria" matches but "mari" does not.
     */
    public boolean isNameRevContainMatch(final String name) {
        boolean result = false;

        if (mNameArrayDisp.length > 0) {
            for (String tmpName : mNameArrayDisp) {
                if ((tmpName.length() > 0) && tmpName.equals(name)) {
                    result = true;

                    break;
                }
            }
        }

        return result;
    }
}
