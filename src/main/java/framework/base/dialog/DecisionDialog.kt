package framework.base.dialog

import android.content.Context
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

/**
 * A question with up to two buttons. Only the buttons given a name are shown; a press closes the
 * dialog and reports its side (LEFT or RIGHT) to the listener.
 */
class DecisionDialog(val context: Context, val listener: (which: Int) -> Unit) {

    private lateinit var builder: AlertDialog.Builder

    /**
     * Starts a new dialog; the setters and show() follow.
     */
    fun generate(): DecisionDialog {
        builder = AlertDialog.Builder(context)
        return this
    }

    fun setTitle(title: String): DecisionDialog {
        builder.setTitle(title)
        return this
    }

    fun setTitle(@StringRes title: Int): DecisionDialog = setTitle(context.getString(title))

    fun setMessage(message: String): DecisionDialog {
        builder.setMessage(message)
        return this
    }

    fun setMessage(@StringRes message: Int): DecisionDialog = setMessage(context.getString(message))

    fun setButtonLeftName(name: String): DecisionDialog {
        builder.setNegativeButton(name) { _, _ -> listener.invoke(LEFT) }
        return this
    }

    fun setButtonLeftName(@StringRes name: Int): DecisionDialog = setButtonLeftName(context.getString(name))

    fun setButtonRightName(name: String): DecisionDialog {
        builder.setPositiveButton(name) { _, _ -> listener.invoke(RIGHT) }
        return this
    }

    fun setButtonRightName(@StringRes name: Int): DecisionDialog = setButtonRightName(context.getString(name))

    fun show() {
        builder.show()
    }

    companion object {
        const val LEFT = 1
        const val RIGHT = 2
    }
}
