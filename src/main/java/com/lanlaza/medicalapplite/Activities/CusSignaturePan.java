/*
 * Customer signature pad: saves to BITMAP_Cus and reports role cust.
 */
package com.lanlaza.medicalapplite.Activities;

public class CusSignaturePan extends SignaturePan {
    public CusSignaturePan() {
        super("BITMAP_Cus", "cust");
    }
}
