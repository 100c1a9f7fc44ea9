/*
 * Extends CountryBean with a public sortLetters field. Every constructor argument passes straight
 * to the parent, so simpleCountryNumber is derived the same way.
 */
package com.smart.ezlife.data;

public class CountrySortBean extends CountryBean {
    // 首字母
    public String sortLetters;


    public CountrySortBean(String countryName, String countryNumber, String countrySortKey,
                           boolean isTop,String countryLanguage,String countryAcronym,boolean isSelect) {
        super(countryName, countryNumber, countrySortKey,isTop,countryLanguage,countryAcronym,isSelect);

    }



    /**
     * Prints only sortLetters and none of the inherited country fields.
     */
    @Override
    public String toString() {
        return "CountrySortBean{" +
                "sortLetters='" + sortLetters + '\'' +
                '}';
    }
}
