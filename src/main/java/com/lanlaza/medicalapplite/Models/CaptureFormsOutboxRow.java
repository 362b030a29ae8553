/*
 * Pairs a form title with an id; only the title can be read back.
 */
package com.lanlaza.medicalapplite.Models;

public class CaptureFormsOutboxRow {

    private String title;
    private String id;

    public CaptureFormsOutboxRow(String title, String id) {
        this.title = title;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }
}
