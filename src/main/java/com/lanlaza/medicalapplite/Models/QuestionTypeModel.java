/*
 * Mutable holder for a question type's description and numeric type id, reached only through its
 * getters and setters.
 */
package com.lanlaza.medicalapplite.Models;

public class QuestionTypeModel {

    private String DESCRIPTION;
    private int TYPEID;

    public String getDESCRIPTION() {
        return DESCRIPTION;
    }

    public void setDESCRIPTION(String DESCRIPTION) {
        this.DESCRIPTION = DESCRIPTION;
    }

    public int getTYPEID() {
        return TYPEID;
    }

    public void setTYPEID(int TYPEID) {
        this.TYPEID = TYPEID;
    }
}
