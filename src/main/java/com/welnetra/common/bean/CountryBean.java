/*
 * Plain holder for one country entry: a code, a compact name, a display name and sort letters,
 * each set and read through matching accessors with no checks or conversion.
 */
package com.welnetra.common.bean;

public class CountryBean extends BaseBean {
    private String countryCode;
    private String compactCountry;
    private String displayCountry;
    /**
     * Stored in an m-prefixed field but exposed through getSortLetters and setSortLetters.
     */
    private String mSortLetters;

    public String getCountryCode() {
        return countryCode;
    }

    public String getCompactCountry() {
        return compactCountry;
    }

    public String getDisplayCountry() {
        return displayCountry;
    }

    public String getSortLetters() {
        return mSortLetters;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCompactCountry(String compactCountry) {
        this.compactCountry = compactCountry;
    }

    public void setDisplayCountry(String displayCountry) {
        this.displayCountry = displayCountry;
    }

    public void setSortLetters(String sortLetters) {
        mSortLetters = sortLetters;
    }
}
