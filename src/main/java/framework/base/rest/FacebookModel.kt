/*
 * Defines data classes that mirror a Facebook feed response. Every field except media has a
 * default, so an absent field becomes an empty string or an empty list. Each item holds an
 * attachment list whose entries carry a media image and their own nested subattachment list.
 * getImageCount looks only at the first entry of such a list.
 */
package framework.base.rest

object FacebookModel {
    data class FacebookStream(
        val data: List<FacebookItem> = java.util.ArrayList()
    )

    data class FacebookItem(
        val id: String = "",
        val type: String = "",
        val picture: String = "",
        val story: String = "",
        val status_type: String = "",
        val message: String = "",
        val created_time: String ="",
        val attachments: FacebookItemAttachementList = FacebookItemAttachementList()
    )

    data class FacebookItemAttachementList(
        val data: List<FacebookItemAttachement> = java.util.ArrayList()
    )

    /**
     * media is the only field here with no default, so every attachment must be given one when it
     * is built.
     */
    data class FacebookItemAttachement(
        val description: String = "",
        val media: Media,
        val subattachments: FacebookItemAttachementList = FacebookItemAttachementList(),
        val title: String = "",
        val type: String = ""
        , val url: String = "")

    data class Media(
        val image: Image = Image()
    )

    data class Image(
        val height: String ="",
        val width: String = "",
        val src: String = ""
    )

    data class FacebookName(
        val name: String = "",
        val id: String = ""
    )

    // A first attachment without subattachments counts as a single image.
    fun getImageCount(facebookAttachementList: FacebookItemAttachementList): Int {

        if (facebookAttachementList.data.size == 0) {
            // An empty attachment list has no images.
            return 0
        } else {

            if (facebookAttachementList.data[0].subattachments == null || facebookAttachementList.data[0].subattachments.data.size == 0) {
                return 1
            } else {
                // Example: a first attachment with three subattachments gives 3. Any attachments
                // after the first are never counted.
                return facebookAttachementList.data[0].subattachments.data.size
            }
        }
    }
}
