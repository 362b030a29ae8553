// Small stand-in for the unavailable rich-text editor library.
package com.onegravity.rteditor.api;

import android.app.Activity;

public class RTProxyImpl {
    public RTProxyImpl(Activity activity) {
    }
}
