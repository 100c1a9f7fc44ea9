/*
 * Holds one country entry for a pinyin-indexed picker list: name, dialing code, sort key, acronym,
 * language and the selected and pinned flags. The constructor also derives a dialing code with
 * dashes and whitespace removed. Through the PinyinIndexBean overrides, the index sorts on
 * countryName. Pinned (isTop) entries are excluded from pinyin conversion and from the floating
 * section header.
 */
package com.smart.ezlife.data;

import android.graphics.drawable.Drawable;

import com.smart.framework.pinyinsort.IndexBar.bean.PinyinIndexBean;

public class CountryBean extends PinyinIndexBean {

    /**
     * 国家名称
     */
    public String countryName;
    /**
     * 国家区号
     */
    public String countryNumber;
    /**
     * 去'-','空格'之后的国家区号
     */
    public String simpleCountryNumber;
    /**
     * 国家区号的首字母
     */
    public String countrySortKey;
    /**
     * 联系人头像，没有时候为空
     */
    public Drawable contactPhoto;

    /**
     * 国家简称
     */
    public String countryAcronym;

    /**
     * 是否被选择
     */
    private boolean isSelect;

    /**
     * Set by the constructor and setCountryLanguage; nothing else in this class reads it.
     */
    public String countryLanguage;

    /**
     * 是否置顶
     */

    private boolean isTop;

    public CountryBean(String countryName, String countryNumber, String countrySortKey,
                       boolean isTop,String countryLanguage,String countryAcronym,boolean isSelect) {
        this.countryName = countryName;
        this.countryNumber = countryNumber;
        this.countrySortKey = countrySortKey;
        this.isTop=isTop;
        this.countryLanguage=countryLanguage;
        this.countryAcronym=countryAcronym;
        this.isSelect=isSelect;
        // A null countryNumber leaves simpleCountryNumber null. The regex removes every hyphen and
        // every whitespace character, so "+86 10-1234" becomes "+86101234".
        if (countryNumber != null) {
            this.simpleCountryNumber = countryNumber
                    .replaceAll("\\-|\\s", "");
        }
    }


    public void setCountryAcronym(String countryAcronym) {
        this.countryAcronym = countryAcronym;
    }

    public String getCountryAcronym() {
        return countryAcronym;
    }


    /**
     * Only this flag and countryAcronym/countryLanguage can change after construction; isTop is
     * fixed by the constructor.
     */
    public void setSelect(boolean select) {
        isSelect = select;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public boolean isTop() {
        return isTop;
    }

    public String getCountryLanguage() {
        return countryLanguage;
    }

    public void setCountryLanguage(String countryLanguage) {
        this.countryLanguage = countryLanguage;
    }



    /**
     * The country name is the text the pinyin index converts and sorts on.
     */
    @Override
    public String getTarget() {
        return countryName;
    }

    /**
     * Pinned entries return false, so only unpinned entries go through pinyin conversion.
     */
    @Override
    public boolean isNeedToPinyin() {
        return !isTop;
    }

    /**
     * Follows the same rule as isNeedToPinyin: only unpinned entries show the floating section
     * header.
     */
    @Override
    public boolean isShowSuspension() {
        return !isTop;
    }


    public String getCountryName() {
        return countryName;
    }

    public String getCountryNumber() {
        return countryNumber;
    }



    public String getSimpleCountryNumber() {
        return simpleCountryNumber;
    }



    public String getCountrySortKey() {
        return countrySortKey;
    }




    public Drawable getContactPhoto() {
        return contactPhoto;
    }






    /**
     * Leaves out isTop, isSelect, countryLanguage and countryAcronym, so two entries that differ
     * only in those print the same.
     */
    @Override
    public String toString() {
        return "CountryBean{" +
                "countryName='" + countryName + '\'' +
                ", countryNumber='" + countryNumber + '\'' +
                ", simpleCountryNumber='" + simpleCountryNumber + '\'' +
                ", countrySortKey='" + countrySortKey + '\'' +
                ", contactPhoto=" + contactPhoto +
                '}';
    }
}
