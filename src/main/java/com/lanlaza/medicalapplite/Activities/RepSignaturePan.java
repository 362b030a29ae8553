/*
 * Representative signature pad: saves to BITMAP_Rep and reports role rep.
 */
package com.lanlaza.medicalapplite.Activities;

public class RepSignaturePan extends SignaturePan {
    public RepSignaturePan() {
        super("BITMAP_Rep", "rep");
    }
}
