/*
 * Nests a photo list wrapper and a serializable photo record whose string fields default to empty,
 * except the required location name; selected is mutable.
 */
package framework.base.model

import java.io.Serializable

class MyPhotoData {

    data class MyPhotoList(val items: MutableList<MyPhoto> = ArrayList())

    data class MyPhoto(
        val comment: String = "",
        val timeStampUTC: String = "",
        val rating: String = "",
        val lat: String = "",
        val lon: String = "",
        val streamId: String = "",
        val locationName: String,
        val name: String = "",
        var selected: Boolean = false
    ) : Serializable
}
