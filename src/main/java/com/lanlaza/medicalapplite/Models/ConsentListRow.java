/*
 * Carries the same consent form data as a list row that is built in one step: the constructor
 * takes all seventeen values at once, and get/set pairs read or replace each value later. The five
 * signature flags are primitive boolean and public, so they can never be null, default to false,
 * and can be reached directly as well as through their accessors. The id and the eleven text
 * fields are private and reached only through the accessors.
 */
package com.lanlaza.medicalapplite.Models;

public class ConsentListRow {

    /**
     * Stays a boxed Integer, so a row can be built with a null id even though its flags cannot be
     * null.
     */
    private Integer CONSENT_FORM_ID;
    private String FORM_NAME;
    private String CONSENT_TEXT;
    private String AGREEMENT_TEXT;
    private String REQUESTER_TERM;
    private String PROVIDER_TERM;
    private String REQUESTER_FNAME;
    private String REQUESTER_LNAME;
    private String REQUESTER_EMAIL;
    private String WITNESS_1_NAME;
    private String WITNESS_2_NAME;
    private String GUARDIAN_NAME;
    /**
     * These flags are public, so code can assign them directly instead of calling setENABLE_...;
     * both routes write the same field and have the same effect.
     */
    public boolean ENABLE_REQUESTER_SIGNATURE;
    public boolean ENABLE_PROVIDER_SIGNATURE;
    public boolean ENABLE_WITNESS_1_SIGNATURE;
    public boolean ENABLE_WITNESS_2_SIGNATURE;
    public boolean ENABLE_GUARDIAN_SIGNATURE;


    /**
     * Parameters run as the id, then eleven Strings, then five booleans, which is a different
     * order from the interleaved names and flags of ConsentForm. The Strings are all one type and
     * so are the flags, so swapping two of them compiles silently; passing witness 2's name in the
     * witness 1 slot is one example. Passing a null Boolean as any flag argument throws
     * NullPointerException when it is unboxed at the call.
     */
    public ConsentListRow(Integer CONSENT_FORM_ID, String FORM_NAME, String CONSENT_TEXT, String AGREEMENT_TEXT, String REQUESTER_TERM, String PROVIDER_TERM, String REQUESTER_FNAME, String REQUESTER_LNAME, String REQUESTER_EMAIL, String WITNESS_1_NAME, String WITNESS_2_NAME, String GUARDIAN_NAME, boolean ENABLE_REQUESTER_SIGNATURE, boolean ENABLE_PROVIDER_SIGNATURE, boolean ENABLE_WITNESS_1_SIGNATURE, boolean ENABLE_WITNESS_2_SIGNATURE, boolean ENABLE_GUARDIAN_SIGNATURE) {
        this.CONSENT_FORM_ID = CONSENT_FORM_ID;
        this.FORM_NAME = FORM_NAME;
        this.CONSENT_TEXT = CONSENT_TEXT;
        this.AGREEMENT_TEXT = AGREEMENT_TEXT;
        this.REQUESTER_TERM = REQUESTER_TERM;
        this.PROVIDER_TERM = PROVIDER_TERM;
        this.REQUESTER_FNAME = REQUESTER_FNAME;
        this.REQUESTER_LNAME = REQUESTER_LNAME;
        this.REQUESTER_EMAIL = REQUESTER_EMAIL;
        this.WITNESS_1_NAME = WITNESS_1_NAME;
        this.WITNESS_2_NAME = WITNESS_2_NAME;
        // Copies the references only; nothing here checks for null or empty strings, so those are
        // stored as given.
        this.GUARDIAN_NAME = GUARDIAN_NAME;
        this.ENABLE_REQUESTER_SIGNATURE = ENABLE_REQUESTER_SIGNATURE;
        this.ENABLE_PROVIDER_SIGNATURE = ENABLE_PROVIDER_SIGNATURE;
        this.ENABLE_WITNESS_1_SIGNATURE = ENABLE_WITNESS_1_SIGNATURE;
        this.ENABLE_WITNESS_2_SIGNATURE = ENABLE_WITNESS_2_SIGNATURE;
        this.ENABLE_GUARDIAN_SIGNATURE = ENABLE_GUARDIAN_SIGNATURE;
    }

    public Integer getCONSENT_FORM_ID() {
        return CONSENT_FORM_ID;
    }

    public void setCONSENT_FORM_ID(Integer CONSENT_FORM_ID) {
        this.CONSENT_FORM_ID = CONSENT_FORM_ID;
    }

    public String getFORM_NAME() {
        return FORM_NAME;
    }

    public void setFORM_NAME(String FORM_NAME) {
        this.FORM_NAME = FORM_NAME;
    }
    public String getCONSENT_TEXT() {
        return CONSENT_TEXT;
    }

    public void setCONSENT_TEXT(String CONSENT_TEXT) {
        this.CONSENT_TEXT = CONSENT_TEXT;
    }

    public String getAGREEMENT_TEXT() {
        return AGREEMENT_TEXT;
    }

    public void setAGREEMENT_TEXT(String AGREEMENT_TEXT) {
        this.AGREEMENT_TEXT = AGREEMENT_TEXT;
    }

    public String getREQUESTER_TERM() {
        return REQUESTER_TERM;
    }

    public void setREQUESTER_TERM(String REQUESTER_TERM) {
        this.REQUESTER_TERM = REQUESTER_TERM;
    }

    public String getPROVIDER_TERM() {
        return PROVIDER_TERM;
    }

    public void setPROVIDER_TERM(String PROVIDER_TERM) {
        this.PROVIDER_TERM = PROVIDER_TERM;
    }

    public String getREQUESTER_FNAME() {
        return REQUESTER_FNAME;
    }

    public void setREQUESTER_FNAME(String REQUESTER_FNAME) {
        this.REQUESTER_FNAME = REQUESTER_FNAME;
    }

    public String getREQUESTER_LNAME() {
        return REQUESTER_LNAME;
    }

    public void setREQUESTER_LNAME(String REQUESTER_LNAME) {
        this.REQUESTER_LNAME = REQUESTER_LNAME;
    }

    public String getREQUESTER_EMAIL() {
        return REQUESTER_EMAIL;
    }

    public void setREQUESTER_EMAIL(String REQUESTER_EMAIL) {
        this.REQUESTER_EMAIL = REQUESTER_EMAIL;
    }

    public String getWITNESS_1_NAME() {
        return WITNESS_1_NAME;
    }

    public void setWITNESS_1_NAME(String WITNESS_1_NAME) {
        this.WITNESS_1_NAME = WITNESS_1_NAME;
    }

    public String getWITNESS_2_NAME() {
        return WITNESS_2_NAME;
    }

    public void setWITNESS_2_NAME(String WITNESS_2_NAME) {
        this.WITNESS_2_NAME = WITNESS_2_NAME;
    }

    public String getGUARDIAN_NAME() {
        return GUARDIAN_NAME;
    }

    public void setGUARDIAN_NAME(String GUARDIAN_NAME) {
        this.GUARDIAN_NAME = GUARDIAN_NAME;
    }

    /**
     * Returns the primitive field, so the result is false when the flag was never set, never null.
     * The getters use the get prefix rather than is, matching their field names.
     */
    public boolean getENABLE_REQUESTER_SIGNATURE() {
        return ENABLE_REQUESTER_SIGNATURE;
    }

    public void setENABLE_REQUESTER_SIGNATURE(boolean ENABLE_REQUESTER_SIGNATURE) {
        this.ENABLE_REQUESTER_SIGNATURE = ENABLE_REQUESTER_SIGNATURE;
    }

    public boolean getENABLE_PROVIDER_SIGNATURE() {
        return ENABLE_PROVIDER_SIGNATURE;
    }

    public void setENABLE_PROVIDER_SIGNATURE(boolean ENABLE_PROVIDER_SIGNATURE) {
        this.ENABLE_PROVIDER_SIGNATURE = ENABLE_PROVIDER_SIGNATURE;
    }

    public boolean getENABLE_WITNESS_1_SIGNATURE() {
        return ENABLE_WITNESS_1_SIGNATURE;
    }

    public void setENABLE_WITNESS_1_SIGNATURE(boolean ENABLE_WITNESS_1_SIGNATURE) {
        this.ENABLE_WITNESS_1_SIGNATURE = ENABLE_WITNESS_1_SIGNATURE;
    }

    public boolean getENABLE_WITNESS_2_SIGNATURE() {
        return ENABLE_WITNESS_2_SIGNATURE;
    }

    public void setENABLE_WITNESS_2_SIGNATURE(boolean ENABLE_WITNESS_2_SIGNATURE) {
        this.ENABLE_WITNESS_2_SIGNATURE = ENABLE_WITNESS_2_SIGNATURE;
    }

    public boolean getENABLE_GUARDIAN_SIGNATURE() {
        return ENABLE_GUARDIAN_SIGNATURE;
    }

    /**
     * Writes the same public field that callers can also assign directly, so the last write wins
     * whichever route it takes.
     */
    public void setENABLE_GUARDIAN_SIGNATURE(boolean ENABLE_GUARDIAN_SIGNATURE) {
        this.ENABLE_GUARDIAN_SIGNATURE = ENABLE_GUARDIAN_SIGNATURE;
    }

}
