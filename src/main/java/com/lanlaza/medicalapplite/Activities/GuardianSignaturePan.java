/*
 * Guardian signature pad: saves to BITMAP_Guardian and reports role guard.
 */
package com.lanlaza.medicalapplite.Activities;

public class GuardianSignaturePan extends SignaturePan {
    public GuardianSignaturePan() {
        super("BITMAP_Guardian", "guard");
    }
}
