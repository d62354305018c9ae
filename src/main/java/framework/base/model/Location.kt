/*
 * Serializable id and name pair with a mutable checked flag that equality also compares.
 */
package framework.base.model

import java.io.Serializable

data class Location(
    val id: String = "",
    val name: String = "",
    var checked: Boolean = false
) : Serializable
