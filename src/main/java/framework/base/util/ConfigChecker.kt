package framework.base.util

/**
 * Checks that the appconfig map holds the values the start-up path and the main screens read
 * without a fallback, and stops the start with a message naming every missing one.
 */
class ConfigChecker(private val map: Map<String, Any>?) {

    fun allValuesAvailable() {
        val missing = mutableListOf<String>()
        if (map?.get("realm") !is String) missing.add("realm")
        val startUp = map?.get("StartUp") as? Map<*, *>
        if (startUp?.get("Sequences") !is List<*>) missing.add("StartUp.Sequences")
        val sideMenu = map?.get("SideMenu") as? Map<*, *>
        listOf("Enabled", "DisplayNotificationsList", "DisplayLoginView", "DisplayCompactLegalView",
            "DisplaySeperatedLegalViews").forEach {
            if (sideMenu?.get(it) !is String) missing.add("SideMenu.$it")
        }
        // The screens take "MainView" when it is there, else "MainViewTabBar".
        val mainViewName = if (map?.containsKey("MainView") == true) "MainView" else "MainViewTabBar"
        val mainView = map?.get(mainViewName) as? Map<*, *>
        if (mainView?.get("Configuration") !is List<*>) missing.add("$mainViewName.Configuration")

        if (missing.isNotEmpty()) {
            throw IllegalStateException("appconfig lacks: " + missing.joinToString())
        }
    }
}
