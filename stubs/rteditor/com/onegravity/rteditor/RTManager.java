// Small stand-in for the unavailable rich-text editor library.
package com.onegravity.rteditor;

import android.os.Bundle;
import android.view.ViewGroup;

import com.onegravity.rteditor.api.RTApi;

/**
 * Links the registered toolbars to the last registered editor.
 */
public class RTManager {

    RTEditText editor;

    public RTManager(RTApi api, Bundle savedInstanceState) {
    }

    public void registerEditor(RTEditText editor, boolean useRichTextEditing) {
        this.editor = editor;
    }

    public void registerToolbar(ViewGroup toolbarContainer, RTToolbar toolbar) {
        toolbar.setRTManager(this);
    }
}
