/*
 * Wraps a mutable list of serializable QR entries, each holding scan result, note and id strings.
 */
package framework.base.model

import java.io.Serializable

class QRCodeData {
    data class QRCodeList(val items: MutableList<QRCodeEntry> = ArrayList())
    data class QRCodeEntry(val scanResult: String = "",
                                  val note : String = "",
                                  val id:String = "", ) : Serializable

}
