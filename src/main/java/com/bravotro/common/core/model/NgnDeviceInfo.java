/*
 * A mutable holder for a device's language, country, current date and orientation.
 */
package com.bravotro.common.core.model;

import java.util.Date;

public class NgnDeviceInfo{
    private String lang; // device's language
    private String country; // device's country
    private Date date; // device's current date

	private Orientation orientation; // device's orientation ("LANDSCAPE",
									// "PORTRAIT")

	public enum Orientation {
		PORTRAIT, LANDSCAPE
	}

	public NgnDeviceInfo(String lang, String country, Date date,
			Orientation orientation) {
        this.lang = lang;
        this.country = country;
        this.date = date;
        this.orientation = orientation;
    }

    public NgnDeviceInfo() {
        // The default leaves language, country and date null and starts in PORTRAIT.
        this(null, null, null, Orientation.PORTRAIT);
    }

    public String getCountry() {
        return country;
    }

    public Date getDate() {
        // Returns the stored Date object itself, so changes made through it alter this record.
        return date;
    }

    public String getLang() {
        return lang;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }
}
