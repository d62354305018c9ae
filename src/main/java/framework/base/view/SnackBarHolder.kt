/*
 * Declares a plain View subclass that has no behavior of its own.
 */
package framework.base.view

import android.content.Context
import android.view.View

class SnackBarHolder(context: Context?) : View(context) {

}
