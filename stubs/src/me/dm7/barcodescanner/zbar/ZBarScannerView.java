// Stand-in for ZBar scanner's ZBarScannerView (the served library decodes with native code that
// can't load on the JVM, and there is no camera here): a stand-in for the camera device. A run
// plays the device with scan(...), which hands the code to the registered handler while the
// camera is started, once per start, as the real view does.
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ZBarScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private final List<BarcodeFormat> formats = new ArrayList<>(Arrays.asList(BarcodeFormat.values()));
    private ResultHandler resultHandler;
    private boolean cameraStarted;
    private boolean previewing;

    public ZBarScannerView(Context context) {
        super(context);
        // the preview area of a camera with nothing in front of it
        setBackgroundColor(Color.BLACK);
    }

    /** The formats reported from now on; codes of other formats are not decoded. All by default. */
    public synchronized void setFormats(Collection<BarcodeFormat> formats) {
        this.formats.clear();
        this.formats.addAll(formats);
    }

    public synchronized void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public synchronized void startCamera() {
        cameraStarted = true;
        previewing = true;
    }

    public synchronized void stopCamera() {
        cameraStarted = false;
        previewing = false;
    }

    /**
     * Plays the camera seeing a code: while the camera is started and previewing, a code of one
     * of the set formats is delivered to the result handler on the main thread, and the preview
     * stops until the camera is started again. Returns whether the code was delivered.
     */
    public boolean scan(String contents, BarcodeFormat format) {
        final ResultHandler handler;
        synchronized (this) {
            handler = resultHandler;
            if (!cameraStarted || !previewing || handler == null || !formats.contains(format)) {
                return false;
            }
            previewing = false;
        }
        final Result result = new Result(contents);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            handler.handleResult(result);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> handler.handleResult(result));
        }
        return true;
    }
}
