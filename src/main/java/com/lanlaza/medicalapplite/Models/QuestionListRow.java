/*
 * Holds one question as it is listed within a survey page: page, survey and question ids, a sort
 * order, the question type's id, title, format and choices, and the question's own title and
 * description. The constructor sets those ten values, and get/set pairs replace them afterwards. A
 * separate public isChecked flag is not set by the constructor, so it starts false, and it has no
 * accessors.
 */
package com.lanlaza.medicalapplite.Models;

public class QuestionListRow {

    /**
     * The numeric ids are boxed Integer, so null is accepted. Unboxing a null one into an int
     * throws NullPointerException.
     */
    private Integer PAGE_ID;
    private Integer SURVEY_ID;
    /**
     * Stored as given; nothing here sorts rows or checks that the values are distinct.
     */
    private Integer SORT_ORDER;
    private Integer QUESTION_ID;
    private Integer QUESTION_TYPE_ID;
    private String QUESTION_TYPE_TITLE;
    private String QUESTION_TITLE;
    private String QUESTION_TYPE_FORMAT;
    private String QUESTION_TYPE_CHOICES;
    private String QUESTION_DESCRIPTION;
    /**
     * Public and outside the constructor, so every new row begins false. It is read and written
     * directly, not through a getter or setter.
     */
    public boolean isChecked;

    /**
     * Takes five Integers and then five Strings. Two Strings swapped by position still compile,
     * for example QUESTION_TYPE_TITLE and QUESTION_TITLE, and the same is true of the Integers.
     */
    public QuestionListRow(Integer PAGE_ID, Integer SURVEY_ID, Integer SORT_ORDER, Integer QUESTION_ID, Integer QUESTION_TYPE_ID, String QUESTION_TYPE_TITLE, String QUESTION_TITLE, String QUESTION_TYPE_FORMAT, String QUESTION_TYPE_CHOICES, String QUESTION_DESCRIPTION)
    {
        this.PAGE_ID=PAGE_ID;
        this.SURVEY_ID=SURVEY_ID;
        this.SORT_ORDER=SORT_ORDER;
        this.QUESTION_ID=QUESTION_ID;
        this.QUESTION_TYPE_ID=QUESTION_TYPE_ID;
        this.QUESTION_TYPE_TITLE=QUESTION_TYPE_TITLE;
        this.QUESTION_TITLE=QUESTION_TITLE;
        this.QUESTION_TYPE_FORMAT=QUESTION_TYPE_FORMAT;
        this.QUESTION_TYPE_CHOICES=QUESTION_TYPE_CHOICES;
        this.QUESTION_DESCRIPTION=QUESTION_DESCRIPTION;
    }

    public Integer getPAGE_ID() {
        return PAGE_ID;
    }

    public void setPAGE_ID(Integer PAGE_ID) {
        this.PAGE_ID = PAGE_ID;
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

    /**
     * Returns the choices as one String exactly as stored; nothing here splits it into separate
     * options.
     */
    public String getQUESTION_TYPE_CHOICES() {
        return QUESTION_TYPE_CHOICES;
    }

    public void setQUESTION_TYPE_CHOICES(String QUESTION_TYPE_CHOICES) {
        this.QUESTION_TYPE_CHOICES = QUESTION_TYPE_CHOICES;
    }

    public String getQUESTION_DESCRIPTION() {
        return QUESTION_DESCRIPTION;
    }

    public void setQUESTION_DESCRIPTION(String QUESTION_DESCRIPTION) {
        this.QUESTION_DESCRIPTION = QUESTION_DESCRIPTION;
    }

}
