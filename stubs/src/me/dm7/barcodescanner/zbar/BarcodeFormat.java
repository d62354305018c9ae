// Stand-in for ZBar scanner's BarcodeFormat (the served library decodes with native code that
// can't load on the JVM): only the members this app uses; the symbology it asks for.
package me.dm7.barcodescanner.zbar;

public enum BarcodeFormat {
    /**
     * The library's enum lists many more symbologies.
     */
    QRCODE
}
