/*
 * Holds survey, page and question values side by side in one flat, mutable object, where each
 * private field has a getter that returns it as stored and a setter that replaces it. Nothing is
 * computed, parsed or validated, so every field, BODY_HTML included, is null until its setter
 * runs. Unlike SignedPendingConsentForms, field names match the accessor suffixes exactly, so
 * getSURVEY_TITLE reads SURVEY_TITLE.
 */
package com.lanlaza.medicalapplite.Models;

/**
 * Only the implicit no-argument constructor exists. Survey-level fields such as SURVEY_ID sit next
 * to PAGE_ID and QUESTION_ID, with nothing keeping them consistent with each other.
 */
public class SurveyPageGet {

    private String SURVEY_TITLE;

    private String DESCRIPTION;

    private Integer CAT_ID;

    /**
     * Kept as a String with no date parsing, so ordering or formatting by creation time is left to
     * the caller.
     */
    private String SURVEY_CRETATED_ON;

    private String COLLECTED_RESPONSES_EMAIL;

    private String CATEGORY_TITLE;

    private Integer PAGE_ID;

    /**
     * The explicit null initializer gives the same starting value that every other reference field
     * gets by default, so getBODY_HTML returns null until setBODY_HTML runs.
     */
    private String BODY_HTML=null;

    private Integer SURVEY_ID;

    /**
     * This is an Integer, so sorting by it must handle null: comparing with Integer.compareTo or
     * unboxing throws NullPointerException when a value was never set.
     */
    private Integer SORT_ORDER;

    private Integer QUESTION_ID;

    private Integer QUESTION_TYPE_ID;

    private String QUESTION_TYPE_TITLE;

    private String QUESTION_TITLE;

    private String QUESTION_TYPE_FORMAT;

    /**
     * A single String that is not split or parsed here; if it encodes several choices, breaking
     * them apart is the caller's job.
     */
    private String QUESTION_TYPE_CHOICES;

    private String QUESTION_BODY_HTML;

    private String QUESTION_DESCRIPTION;

    /**
     * QUESTION_IS_ARCHIVED and PAGE_IS_ARCHIVED are separate Booleans with no rule between them,
     * and each can be null as well as TRUE or FALSE.
     */
    private Boolean QUESTION_IS_ARCHIVED;

    private Boolean PAGE_IS_ARCHIVED;

    private Boolean IS_MEDICAL_HISTORY_FORM;

    /**
     * The two signature enable flags are plain Booleans. A null flag unboxed in an if condition
     * throws NullPointerException, so Boolean.TRUE.equals(flag) is the null-tolerant test.
     */
    private Boolean ENABLE_CUSTOMER_SIGNATURE;

    private Boolean ENABLE_REPRESENTATIVE_SIGNATURE;

    /**
     * The agreement wording shown to the patient, as text.
     */
    private String AGREEMENT_TEXT;

    public String getSURVEY_TITLE() {
        return SURVEY_TITLE;
    }

    public void setSURVEY_TITLE(String SURVEY_TITLE) {
        this.SURVEY_TITLE = SURVEY_TITLE;
    }

    public String getDESCRIPTION() {
        return DESCRIPTION;
    }

    public void setDESCRIPTION(String DESCRIPTION) {
        this.DESCRIPTION = DESCRIPTION;
    }

    public Integer getCAT_ID() {
        return CAT_ID;
    }

    public void setCAT_ID(Integer CAT_ID) {
        this.CAT_ID = CAT_ID;
    }

    public String getSURVEY_CRETATED_ON() {
        return SURVEY_CRETATED_ON;
    }

    public void setSURVEY_CRETATED_ON(String SURVEY_CRETATED_ON) {
        this.SURVEY_CRETATED_ON = SURVEY_CRETATED_ON;
    }

    public String getCOLLECTED_RESPONSES_EMAIL() {
        return COLLECTED_RESPONSES_EMAIL;
    }

    public void setCOLLECTED_RESPONSES_EMAIL(String COLLECTED_RESPONSES_EMAIL) {
        this.COLLECTED_RESPONSES_EMAIL = COLLECTED_RESPONSES_EMAIL;
    }

    public String getCATEGORY_TITLE() {
        return CATEGORY_TITLE;
    }

    public void setCATEGORY_TITLE(String CATEGORY_TITLE) {
        this.CATEGORY_TITLE = CATEGORY_TITLE;
    }

    public Integer getPAGE_ID() {
        return PAGE_ID;
    }

    public void setPAGE_ID(Integer PAGE_ID) {
        this.PAGE_ID = PAGE_ID;
    }

    public String getBODY_HTML() {
        return BODY_HTML;
    }

    public void setBODY_HTML(String BODY_HTML) {
        this.BODY_HTML = BODY_HTML;
    }

    public Integer getSURVEY_ID() {
        return SURVEY_ID;
    }

    public void setSURVEY_ID(Integer SURVEY_ID) {
        this.SURVEY_ID = SURVEY_ID;
    }

    public Integer getSORT_ORDER() {
        return SORT_ORDER;
    }

    public void setSORT_ORDER(Integer SORT_ORDER) {
        this.SORT_ORDER = SORT_ORDER;
    }

    public Integer getQUESTION_ID() {
        return QUESTION_ID;
    }

    public void setQUESTION_ID(Integer QUESTION_ID) {
        this.QUESTION_ID = QUESTION_ID;
    }

    public Integer getQUESTION_TYPE_ID() {
        return QUESTION_TYPE_ID;
    }

    public void setQUESTION_TYPE_ID(Integer QUESTION_TYPE_ID) {
        this.QUESTION_TYPE_ID = QUESTION_TYPE_ID;
    }

    public String getQUESTION_TYPE_TITLE() {
        return QUESTION_TYPE_TITLE;
    }

    public void setQUESTION_TYPE_TITLE(String QUESTION_TYPE_TITLE) {
        this.QUESTION_TYPE_TITLE = QUESTION_TYPE_TITLE;
    }

    public String getQUESTION_TITLE() {
        return QUESTION_TITLE;
    }

    public void setQUESTION_TITLE(String QUESTION_TITLE) {
        this.QUESTION_TITLE = QUESTION_TITLE;
    }

    public String getQUESTION_TYPE_FORMAT() {
        return QUESTION_TYPE_FORMAT;
    }

    public void setQUESTION_TYPE_FORMAT(String QUESTION_TYPE_FORMAT) {
        this.QUESTION_TYPE_FORMAT = QUESTION_TYPE_FORMAT;
    }

    public String getQUESTION_TYPE_CHOICES() {
        return QUESTION_TYPE_CHOICES;
    }

    public void setQUESTION_TYPE_CHOICES(String QUESTION_TYPE_CHOICES) {
        this.QUESTION_TYPE_CHOICES = QUESTION_TYPE_CHOICES;
    }

    public String getQUESTION_BODY_HTML() {
        return QUESTION_BODY_HTML;
    }

    public void setQUESTION_BODY_HTML(String QUESTION_BODY_HTML) {
        this.QUESTION_BODY_HTML = QUESTION_BODY_HTML;
    }

    public String getQUESTION_DESCRIPTION() {
        return QUESTION_DESCRIPTION;
    }

    public void setQUESTION_DESCRIPTION(String QUESTION_DESCRIPTION) {
        this.QUESTION_DESCRIPTION = QUESTION_DESCRIPTION;
    }

    public Boolean getQUESTION_IS_ARCHIVED() {
        return QUESTION_IS_ARCHIVED;
    }

    public void setQUESTION_IS_ARCHIVED(Boolean QUESTION_IS_ARCHIVED) {
        this.QUESTION_IS_ARCHIVED = QUESTION_IS_ARCHIVED;
    }

    public Boolean getPAGE_IS_ARCHIVED() {
        return PAGE_IS_ARCHIVED;
    }

    public void setPAGE_IS_ARCHIVED(Boolean PAGE_IS_ARCHIVED) {
        this.PAGE_IS_ARCHIVED = PAGE_IS_ARCHIVED;
    }

    public Boolean getIS_MEDICAL_HISTORY_FORM() {
        return IS_MEDICAL_HISTORY_FORM;
    }

    public void setIS_MEDICAL_HISTORY_FORM(Boolean IS_MEDICAL_HISTORY_FORM) {
        this.IS_MEDICAL_HISTORY_FORM = IS_MEDICAL_HISTORY_FORM;
    }

    public Boolean getENABLE_CUSTOMER_SIGNATURE() {
        return ENABLE_CUSTOMER_SIGNATURE;
    }

    public void setENABLE_CUSTOMER_SIGNATURE(Boolean ENABLE_CUSTOMER_SIGNATURE) {
        this.ENABLE_CUSTOMER_SIGNATURE = ENABLE_CUSTOMER_SIGNATURE;
    }

    public Boolean getENABLE_REPRESENTATIVE_SIGNATURE() {
        return ENABLE_REPRESENTATIVE_SIGNATURE;
    }

    public void setENABLE_REPRESENTATIVE_SIGNATURE(Boolean ENABLE_REPRESENTATIVE_SIGNATURE) {
        this.ENABLE_REPRESENTATIVE_SIGNATURE = ENABLE_REPRESENTATIVE_SIGNATURE;
    }

    /**
     * Returns a String, whereas the matching agreement value in SignedPendingConsentForms is an
     * Object, so moving the text between the two needs a type check or toString.
     */
    public String getAGREEMENT_TEXT() {
        return AGREEMENT_TEXT;
    }

    public void setAGREEMENT_TEXT(String AGREEMENT_TEXT) {
        this.AGREEMENT_TEXT = AGREEMENT_TEXT;
    }

}
