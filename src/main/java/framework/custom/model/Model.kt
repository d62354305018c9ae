/*
 * Data classes for the stored mark list; every field has a default value.
 */
package framework.custom.model

object Model {
    data class SchoolData(
        val items: MutableList<SchoolDataItem> = mutableListOf()
    )
    data class SchoolDataItem(
        val date: Long = 0L,
        val mark: String = "",
        val className: String = ""
    )
}
