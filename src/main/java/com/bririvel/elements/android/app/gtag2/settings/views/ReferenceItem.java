/*
 * Plain holder for a title, a licence and licence details, filled through the three-argument
 * constructor or the setters.
 */
package com.bririvel.elements.android.app.gtag2.settings.views;

public class ReferenceItem {

    private String title;
    private String licence;
    private String licenceDetails;

    /**
     * Leaves all three fields null until the setters run.
     */
    public ReferenceItem() {

    }

    /**
     * Stores the strings as given, with no null checks.
     */
    public ReferenceItem(String title, String licence, String licenceDetails) {
        this.title = title;
        this.licence = licence;
        this.licenceDetails = licenceDetails;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLicence() {
        return licence;
    }

    public void setLicence(String licence) {
        this.licence = licence;
    }

    public String getLicenceDetails() {
        return licenceDetails;
    }

    public void setLicenceDetails(String licenceDetails) {
        this.licenceDetails = licenceDetails;
    }
}
