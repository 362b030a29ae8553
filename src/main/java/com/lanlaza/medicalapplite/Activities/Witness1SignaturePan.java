/*
 * First witness signature pad: saves to BITMAP_Witness1, role witness1.
 */
package com.lanlaza.medicalapplite.Activities;

public class Witness1SignaturePan extends SignaturePan {
    public Witness1SignaturePan() {
        super("BITMAP_Witness1", "witness1");
    }
}
