// Small stand-in for the unavailable rich-text editor library.
package com.onegravity.rteditor;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Bold, Italic and Underline buttons that style the selection of the manager's editor.
 */
public class HorizontalRTToolbar extends LinearLayout implements RTToolbar, View.OnClickListener {

    private RTManager manager;

    public HorizontalRTToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (String label : new String[]{"B", "I", "U"}) {
            Button button = new Button(context);
            button.setText(label);
            button.setOnClickListener(this);
            addView(button);
        }
    }

    @Override
    public void setRTManager(RTManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(View v) {
        RTEditText editor = manager == null ? null : manager.editor;
        if (editor == null || editor.getSelectionStart() == editor.getSelectionEnd()) {
            return;
        }
        String label = ((Button) v).getText().toString();
        Object span = label.equals("U") ? new UnderlineSpan()
                : new StyleSpan(label.equals("B") ? Typeface.BOLD : Typeface.ITALIC);
        editor.getText().setSpan(span, Math.min(editor.getSelectionStart(), editor.getSelectionEnd()),
                Math.max(editor.getSelectionStart(), editor.getSelectionEnd()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
