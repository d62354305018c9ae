/*
 * App-wide constants in a companion object, read as Constant.NAME without an instance.
 */
package framework.base.constant

class Constant {
    companion object {
        val ERROR = 0

        /**
         * Unlike the vals, these vars can be reassigned at runtime.
         */
        var TAG = "FrameworkV2"
        var BASE_API = "https://api.appservice.example/v2/"
        var BASE_DOWNLOAD = "https://apps.appservice.example/"

        //Buttons
        val NEXT = 1
        val CANCEL = 2
        val RETRY = 3

        //ContentType
        val WEBVIEW = 1
        /**
         * Content-type codes reuse the button numbers 1 to 3, so compare only within one group.
         */
        val TEXTVIEW = 2
        val FACEBOOK = 3
        val TWITTER = 4
        val PHOTOSTREAM = 5

        val RSS = 6
    }
}
