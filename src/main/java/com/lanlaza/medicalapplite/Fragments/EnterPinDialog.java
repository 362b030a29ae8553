/*
 * A DialogFragment with nothing added to the framework's own behavior.
 */
package com.lanlaza.medicalapplite.Fragments;

import android.app.DialogFragment;

public class EnterPinDialog extends DialogFragment {
}
