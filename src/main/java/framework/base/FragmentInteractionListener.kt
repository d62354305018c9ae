package framework.base

/**
 * Lets a fragment pass an action code and its class to its host, and ask the host to switch to
 * another app theme (the raw name of an apptheme config).
 */
interface FragmentInteractionListener {
    fun fragmentInteraction(action: Int, javaClass: Class<*>)
    fun appThemeChanger(theme: String)
}
