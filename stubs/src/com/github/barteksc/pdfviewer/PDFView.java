// Stand-in for AndroidPdfViewer's PDFView (the served view renders with native pdfium, which
// can't run on the JVM): only the members this app calls; load() draws the name of the file shown.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.io.File;

public class PDFView extends View {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private volatile File loadedFile;
    private volatile int spacingPx;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        File file = loadedFile;
        if (file != null) {
            canvas.drawText(file.getName(), getPaddingLeft() + spacingPx, getPaddingTop() + spacingPx + textPaint.getTextSize(), textPaint);
        }
    }

    /** The settings for one document, applied by load(). */
    public class Configurator {
        private final File file;
        private int spacingDp;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator spacing(int dp) {
            this.spacingDp = dp;
            return this;
        }

        /**
         * The flag is ignored here; in AndroidPdfViewer it snaps each page to the screen's edges
         * while scrolling.
         */
        public Configurator pageSnap(boolean pageSnap) {
            return this;
        }

        /** Shows the document; may be called from any thread. */
        public void load() {
            spacingPx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp, getResources().getDisplayMetrics()));
            loadedFile = file;
            postInvalidate();
        }
    }
}
