// Small stand-in for the unavailable rich-text editor library.
package com.onegravity.rteditor;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.EditText;

import com.onegravity.rteditor.api.format.RTFormat;

/**
 * An EditText whose text is set from HTML and read back as HTML or plain text.
 */
public class RTEditText extends EditText {

    public RTEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRichTextEditing(boolean enable, String html) {
        setText(html == null ? "" : Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
    }

    public String getText(RTFormat format) {
        return format == RTFormat.HTML ? Html.toHtml(getText()) : getText().toString();
    }
}
