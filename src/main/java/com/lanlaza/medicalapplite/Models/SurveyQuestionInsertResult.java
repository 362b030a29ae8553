/*
 * Holds one survey question record as a mutable bean: its id, name, description and HTML body, its
 * question type id with format and choices text, its page id, and its creation and archive values.
 * Each field has a plain getter and setter that do no validation or conversion. Every field is a
 * boxed type, so an unset value reads back as null rather than zero or false.
 */
package com.lanlaza.medicalapplite.Models;

public class SurveyQuestionInsertResult {

    /**
     * Boxed Integer, so a question with no assigned id is null here, and unboxing it to int would
     * throw NullPointerException.
     */
    private Integer QUESTION_ID;

    private String NAME;

    private String DESCRIPTION;

    private String BODY_HTML;

    private Integer QUESTION_TYPE_ID;

    private String QUESTION_TYPE_FORMAT;

    /**
     * Kept as raw text; nothing in this class splits or parses the choices.
     */
    private String QUESTION_TYPE_CHOICES;

    private Integer PAGE_ID;

    /**
     * Timestamps are stored exactly as the strings given to the setters, with no date parsing or
     * format check.
     */
    private String CREATED_ON;
    private Integer CREATED_BY;

    private String ARCHIVED_ON;
    private Integer ARCHIVED_BY;

    /**
     * Boolean rather than boolean, so this has three states: true, false, or null when never set.
     */
    private Boolean IS_ARCHIVED;

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }

    public String getDESCRIPTION() {
        return DESCRIPTION;
    }

    public void setDESCRIPTION(String DESCRIPTION) {
        this.DESCRIPTION = DESCRIPTION;
    }

    public Integer getCREATED_BY() {
        return CREATED_BY;
    }

    public void setCREATED_BY(Integer CREATED_BY) {
        this.CREATED_BY = CREATED_BY;
    }

    public String getCREATED_ON() {
        return CREATED_ON;
    }

    public void setCREATED_ON(String CREATED_ON) {
        this.CREATED_ON = CREATED_ON;
    }

    public String getARCHIVED_ON() {
        return ARCHIVED_ON;
    }

    public void setARCHIVED_ON(String ARCHIVED_ON) {
        this.ARCHIVED_ON = ARCHIVED_ON;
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

    public Integer getARCHIVED_BY() {
        return ARCHIVED_BY;
    }

    public void setARCHIVED_BY(Integer ARCHIVED_BY) {
        this.ARCHIVED_BY = ARCHIVED_BY;
    }

    public Integer getQUESTION_TYPE_ID() {
        return QUESTION_TYPE_ID;
    }

    public void setQUESTION_TYPE_ID(Integer QUESTION_TYPE_ID) {
        this.QUESTION_TYPE_ID = QUESTION_TYPE_ID;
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

    public Boolean getIS_ARCHIVED() {
        return IS_ARCHIVED;
    }

    public void setIS_ARCHIVED(Boolean IS_ARCHIVED) {
        this.IS_ARCHIVED = IS_ARCHIVED;
    }

    public Integer getQUESTION_ID() {
        return QUESTION_ID;
    }

    public void setQUESTION_ID(Integer QUESTION_ID) {
        this.QUESTION_ID = QUESTION_ID;
    }
}
