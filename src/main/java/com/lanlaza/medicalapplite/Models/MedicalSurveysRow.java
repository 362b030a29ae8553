/*
 * Holds one survey row as fixed values given to the constructor: an id, title, description,
 * e-mail, undertaking text and two signature flags. There are no setters, so a row cannot change
 * after it is built.
 */
package com.lanlaza.medicalapplite.Models;

public class MedicalSurveysRow {

    private String id;
    private String title;
    private String description;
    private String email;
    private String undertaking;
    private Boolean enableCusSign;
    private Boolean enableRepSign;

    /**
     * cus fills enableCusSign and rep fills enableRepSign. Both are boxed, so null is accepted and
     * kept.
     */
    public MedicalSurveysRow(String id,String title,String description,String email,String undertaking, Boolean cus, Boolean rep)
    {
        this.id=id;
        this.title=title;
        this.description=description;
        this.email=email;
        this.undertaking=undertaking;
        this.enableCusSign=cus;
        this.enableRepSign=rep;
    }

    public String getId() {
        return id;
    }
    public String getTitle() {
        return title;
    }
    /**
     * Returns the description field under the shorter name getDesc.
     */
    public String getDesc() {
        return description;
    }
    public String getEmail() {
        return email;
    }
    public String getUndertaking() {
        return undertaking;
    }

    public Boolean getEnableCusSign() {
        return enableCusSign;
    }
    public Boolean getEnableRepSign() {
        return enableRepSign;
    }
}
