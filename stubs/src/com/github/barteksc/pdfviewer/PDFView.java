// Stand-in for AndroidPdfViewer's PDFView (the served view renders with native pdfium, which
// can't run on the JVM): only the members this app calls; load() records the file shown and its
// page count (read from the page objects of the PDF) and draws the file's name.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class PDFView extends View {
    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern STREAM_START = Pattern.compile("(?<!end)stream\r?\n");

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private volatile File loadedFile;
    private volatile int pageCount;
    private volatile int spacingPx;
    private volatile boolean pageSnap;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** The document shown, or null before the first load(). */
    public File getLoadedFile() {
        return loadedFile;
    }

    /** Pages of the document shown; 0 when none is shown or it can't be read. */
    public int getPageCount() {
        return pageCount;
    }

    /** Space between pages in pixels, as set through Configurator.spacing (given in dp). */
    public int getSpacingPx() {
        return spacingPx;
    }

    public boolean isPageSnap() {
        return pageSnap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        File file = loadedFile;
        if (file != null) {
            canvas.drawText(file.getName() + " (" + pageCount + " pages)",
                    getPaddingLeft() + spacingPx, getPaddingTop() + spacingPx + textPaint.getTextSize(), textPaint);
        }
    }

    /** Counts the page objects, in the file and in its compressed (Flate) streams. */
    private static int countPages(File file) {
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return 0;
        }
        String content = new String(bytes, StandardCharsets.ISO_8859_1);
        int pages = countPageObjects(content);
        Matcher stream = STREAM_START.matcher(content);
        while (stream.find()) {
            Inflater inflater = new Inflater();
            inflater.setInput(bytes, stream.end(), bytes.length - stream.end());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            try {
                int n;
                while (!inflater.finished() && (n = inflater.inflate(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                pages += countPageObjects(new String(out.toByteArray(), StandardCharsets.ISO_8859_1));
            } catch (DataFormatException e) {
                // not a Flate stream
            } finally {
                inflater.end();
            }
        }
        return pages;
    }

    private static int countPageObjects(String text) {
        Matcher matcher = PAGE_OBJECT.matcher(text);
        int pages = 0;
        while (matcher.find()) {
            pages++;
        }
        return pages;
    }

    /** The settings for one document, applied by load(). */
    public class Configurator {
        private final File file;
        private int spacingDp;
        private boolean snap;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator spacing(int dp) {
            this.spacingDp = dp;
            return this;
        }

        public Configurator pageSnap(boolean pageSnap) {
            this.snap = pageSnap;
            return this;
        }

        /** Shows the document; may be called from any thread. */
        public void load() {
            int pages = countPages(file);
            spacingPx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp, getResources().getDisplayMetrics()));
            pageSnap = snap;
            pageCount = pages;
            loadedFile = file;
            postInvalidate();
        }
    }
}
