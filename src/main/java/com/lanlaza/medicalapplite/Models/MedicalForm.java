/*
 * Describes one survey or form entry as a mutable bean of String fields: category and theme ids, a
 * description, a response e-mail, feedback and question counts, a default marker, a name and a
 * survey id. Every value is kept as text, including the counts and the marker, so any numeric use
 * needs parsing. Integer.parseInt throws on null or non-numeric text. No constructor is declared,
 * so every field starts null.
 */
package com.lanlaza.medicalapplite.Models;

public class MedicalForm
{
    public String getCAT_ID() {
        return CAT_ID;
    }

    public void setCAT_ID(String CAT_ID) {
        this.CAT_ID = CAT_ID;
    }

    public String getTHEME_ID() {
        return THEME_ID;
    }

    public void setTHEME_ID(String THEME_ID) {
        this.THEME_ID = THEME_ID;
    }

    public String getDESCRIPTION() {
        return DESCRIPTION;
    }

    public void setDESCRIPTION(String DESCRIPTION) {
        this.DESCRIPTION = DESCRIPTION;
    }

    public String getCOLLECTED_RESPONSES_EMAIL() {
        return COLLECTED_RESPONSES_EMAIL;
    }

    public void setCOLLECTED_RESPONSES_EMAIL(String COLLECTED_RESPONSES_EMAIL) {
        this.COLLECTED_RESPONSES_EMAIL = COLLECTED_RESPONSES_EMAIL;
    }

    public String getFEEDBACK_COLLECTED() {
        return FEEDBACK_COLLECTED;
    }

    public void setFEEDBACK_COLLECTED(String FEEDBACK_COLLECTED) {
        this.FEEDBACK_COLLECTED = FEEDBACK_COLLECTED;
    }

    /**
     * The count is stored as text such as "12", and nothing here checks that it holds digits.
     */
    public String getSURVEY_FEEDBACK_COUNT() {
        return SURVEY_FEEDBACK_COUNT;
    }

    public void setSURVEY_FEEDBACK_COUNT(String SURVEY_FEEDBACK_COUNT) {
        this.SURVEY_FEEDBACK_COUNT = SURVEY_FEEDBACK_COUNT;
    }

    public String getIS_DEFAULT() {
        return IS_DEFAULT;
    }

    public void setIS_DEFAULT(String IS_DEFAULT) {
        this.IS_DEFAULT = IS_DEFAULT;
    }

    public String getQUESTION_COUNT() {
        return QUESTION_COUNT;
    }

    public void setQUESTION_COUNT(String QUESTION_COUNT) {
        this.QUESTION_COUNT = QUESTION_COUNT;
    }

    /**
     * Unlike the other accessors, getName/setName and getSurveyId/setSurveyId use camel case,
     * while their fields are NAME and SURVEY_ID.
     */
    public String getName() {
        return NAME;
    }

    public void setName(String name) {
        this.NAME = name;
    }

    public String getSurveyId() {
        return SURVEY_ID;
    }

    public void setSurveyId(String surveyId) {
        this.SURVEY_ID = surveyId;
    }


    /**
     * These fields are declared below their accessors, which does not change how they behave.
     */
    private String CAT_ID;
    private String THEME_ID;
    private String DESCRIPTION;
    private String COLLECTED_RESPONSES_EMAIL;
    private String FEEDBACK_COLLECTED;
    private String SURVEY_FEEDBACK_COUNT;
    private String IS_DEFAULT  ;
    private String QUESTION_COUNT;


    private String NAME;
    private String SURVEY_ID;
}
