/*
 * Immutable named point given by float x and y coordinates.
 */
package framework.base.model

data class IndoorItem(
    val name: String,
    val x: Float,
    val y: Float
)
