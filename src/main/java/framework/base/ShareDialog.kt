/*
 * Shows a title-less dialog built from the dialog_share layout, which has two tappable rows. The
 * Dialog is created in the constructor, but generate() is what fills it and shows it. Tapping a
 * row passes 1 or 2 to the listener and then closes the dialog. generate returns this so calls can
 * be chained.
 */
package framework.base

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.LinearLayout

class ShareDialog {
    val context: Context
    val listener: ((type: Int) -> Unit)
    val dialog: Dialog

    constructor(context: Context, listener: (type: Int) -> Unit) {
        this.context = context
        this.listener = listener
        this.dialog = Dialog(this.context)
    }

    /**
     * Generate Dialog
     */
    fun generate() : ShareDialog {

        // Android requires window features to be requested before setContentView, so this line
        // must come first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_share)

        dialog.findViewById<LinearLayout>(R.id.linearLayout1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The listener runs before dismiss, so it is called while the dialog is still
                // showing.
                listener.invoke(1)
                dialog.dismiss()
            }
        })

        dialog.findViewById<LinearLayout>(R.id.linearLayout2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                listener.invoke(2)
                dialog.dismiss()
            }
        })

        dialog.show()

        return this
    }
}
