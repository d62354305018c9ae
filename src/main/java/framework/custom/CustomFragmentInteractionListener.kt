/*
 * Declares one callback taking an integer action and a Class object.
 */
package framework.custom

interface CustomFragmentInteractionListener {
    fun fragmentInteraction(action: Int, javaClass: Class<*>)
}
