// Stand-in for ZBar scanner's Result (the served library decodes with native code that can't
// load on the JVM): only the members this app uses; one decoded code.
package me.dm7.barcodescanner.zbar;

public class Result {
    private final String contents;

    public Result(String contents) {
        this.contents = contents;
    }

    /** The decoded text. */
    public String getContents() {
        return contents;
    }
}
