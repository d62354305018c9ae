package framework.helper

import kotlin.jvm.JvmStatic

class StringHelper {
    companion object {
        @JvmStatic
        fun containsIgnoreCase(stringOne: String, stringTwo: String): Boolean {
            val length = stringTwo.length
            // An empty needle matches any haystack, including an empty one.
            if (length == 0) return true
            val firstLo = Character.toLowerCase(stringTwo[0])
            val firstUp = Character.toUpperCase(stringTwo[0])
            // Starts at the last index where the needle still fits; if the needle is longer the
            // range is empty and the result is false.
            for (i in stringOne.length - length downTo 0) {
                val ch = stringOne[i]
                // Cheap first-character check before the full case-insensitive region compare.
                if (ch != firstLo && ch != firstUp) continue
                if (stringOne.regionMatches(i, stringTwo, 0, length, ignoreCase = true)) return true
            }
            return false
        }
    }
}

/**
 * Drawable resource name for an image name from the plist config: the extension and an
 * "@2x"/"@3x" scale suffix are dropped, "-" becomes "_" and the name is lowercased, so
 * "Tab-Home@3x.png" becomes "tab_home".
 */
fun getCleanImageName(imageName: String): String =
    imageName.replace(Regex("\\.[A-Za-z]+$"), "")
        .replace(Regex("@\\d+(\\.\\d+)?x$"), "")
        .replace('-', '_')
        .lowercase()

/** Extension form of getCleanImageName(String). */
@JvmName("cleanImageNameOf")
fun String.getCleanImageName(): String = getCleanImageName(this)
