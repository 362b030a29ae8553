/*
 * Each subclass fixes a file name and a role through the constructor. The activity shows a Pad,
 * and save_click renders it into a bitmap, writes it to that private file and finishes with the
 * role. Pad collects every stroke into one Path and sets a touched flag, and clear_click resets
 * both.
 */
package com.lanlaza.medicalapplite.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.lanlaza.medicalapplite.R;

import java.io.FileOutputStream;

/**
 * A pad to sign on. Save writes the drawing as PNG to the app-private file named by the subclass
 * and returns the role in "result"; "touchCanvas" is "yes" if anything was drawn, else "no".
 */
public abstract class SignaturePan extends Activity {

    /**
     * Set once by the subclass constructor: fileName names the app-private PNG, and role is
     * returned as "result".
     */
    private final String fileName, role;

    protected SignaturePan(String fileName, String role) {
        this.fileName = fileName;
        this.role = role;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signature_pad);
    }

    public void save_click(View v) {
        Pad pad = (Pad) findViewById(R.id.pad);
        // The bitmap matches the pad's current size in pixels. draw paints the white background
        // and then the path, so the PNG holds the strokes on opaque white.
        Bitmap bmp = Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888);
        pad.draw(new Canvas(bmp));
        try {
            FileOutputStream out = openFileOutput(fileName, MODE_PRIVATE);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // The result is set only after the write succeeds. On an exception, finish() still
            // runs with the default RESULT_CANCELED and no extras.
            setResult(RESULT_OK, new Intent().putExtra("result", role)
                    .putExtra("touchCanvas", pad.touched ? "yes" : "no"));
        } catch (Exception e) {
            Log.e("SignaturePan", "signature not saved", e);
        }
        finish();
    }

    public void clear_click(View v) {
        Pad pad = (Pad) findViewById(R.id.pad);
        // Resets the path and the flag together, then invalidates so the pad redraws blank.
        pad.path.reset();
        pad.touched = false;
        pad.invalidate();
    }

    public static class Pad extends View {

        final Path path = new Path();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boolean touched;

        public Pad(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(5);
            setBackgroundColor(Color.WHITE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // ACTION_DOWN starts a new stroke with moveTo. Every other action, move and up
            // included, extends it with lineTo.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else {
                path.lineTo(event.getX(), event.getY());
            }
            touched = true;
            invalidate();
            // Returning true keeps the rest of each gesture coming to this view.
            return true;
        }
    }
}
