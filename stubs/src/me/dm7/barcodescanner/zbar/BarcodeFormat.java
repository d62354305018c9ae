// Stand-in for ZBar scanner's BarcodeFormat (the served library decodes with native code that
// can't load on the JVM): only the members this app uses; the symbologies a scan can report.
package me.dm7.barcodescanner.zbar;

public enum BarcodeFormat {
    EAN8, UPCE, UPCA, EAN13, I25, CODABAR, CODE39, CODE93, CODE128, PDF417, QRCODE
}
