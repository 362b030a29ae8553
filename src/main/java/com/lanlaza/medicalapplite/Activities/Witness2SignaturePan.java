/*
 * Second witness signature pad: saves to BITMAP_Witness2, role witness2.
 */
package com.lanlaza.medicalapplite.Activities;

public class Witness2SignaturePan extends SignaturePan {
    public Witness2SignaturePan() {
        super("BITMAP_Witness2", "witness2");
    }
}
