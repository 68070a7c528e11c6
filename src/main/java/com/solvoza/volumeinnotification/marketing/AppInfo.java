/*
 * Holds one promoted app's values as AppsXmlHandler reads them from the promotion XML, with
 * getters for the fields the ad screens and adapters display.
 */
package com.solvoza.volumeinnotification.marketing;

public class AppInfo {
    private String name;
    /**
     * Used as the store package id when a listing is opened.
     */
    private String domainName;
    private String description;
    /**
     * Shown as the long text of the full-screen ad.
     */
    private String longDescription;
    /**
     * Loaded into icon views with Glide; BigAdsNextActivity skips the load when this is empty.
     */
    private String iconUrl;
    private String headerTitle1,headerTitle2,headerTitle3,headerTitle4;
    /**
     * headerImage1 is the banner in BigAdsNextActivity and a slideshow frame in PromoListAdapter's
     * header.
     */
    private String headerImage1,headerImage2,headerImage3,headerImage4;
    /**
     * order and id are parsed as integers from the XML, so a non-numeric value ends the load
     * without replacing the list.
     */
    private int order;
    private int id;

    public String getDomainName() {
        return domainName;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setHeaderTitle1(String headerTitle1) {
        this.headerTitle1 = headerTitle1;
    }

    public String getName() {

        return name;
    }

    public void setHeaderTitle2(String headerTitle2) {
        this.headerTitle2 = headerTitle2;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setHeaderTitle3(String headerTitle3) {
        this.headerTitle3 = headerTitle3;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public void setHeaderTitle4(String headerTitle4) {
        this.headerTitle4 = headerTitle4;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getHeaderImage1() {
        return headerImage1;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setHeaderImage1(String headerImage1) {
        this.headerImage1 = headerImage1;
    }

    public void setHeaderImage2(String headerImage2) {
        this.headerImage2 = headerImage2;
    }

    public void setHeaderImage3(String headerImage3) {
        this.headerImage3 = headerImage3;
    }

    public void setHeaderImage4(String headerImage4) {
        this.headerImage4 = headerImage4;
    }
}
