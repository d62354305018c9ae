/*
 * Builds a full-width dialog for entering or editing a school mark with a class name and a date,
 * and reports the outcome through the listener: a Model.SchoolDataItem on a valid save, or null on
 * delete. generate() inflates the layout, wires both buttons and shows the dialog, so it must run
 * before edit() or add(), which look up views from that layout. Both call setDate, and every date
 * shown passes through getDayName, which records mDateInMs for saving.
 */
package framework.custom

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import framework.custom.R
import framework.custom.model.Model
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class CustomDialog(
        val context: Context,
        val listener: (result: Model.SchoolDataItem?) -> Unit) {
    val dialog: Dialog = Dialog(context)
    /**
     * Timestamp of the last date given to getDayName, at local midnight; it stays 0 until
     * getDayName first runs.
     */
    private var mDateInMs: Long = 0

    fun generate(): CustomDialog {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog)
        val width = context.resources.displayMetrics.widthPixels
        dialog.window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)

        val buttonDelete = dialog.findViewById<Button>(R.id.buttonDelete)
        buttonDelete.setOnClickListener {
            // The delete button reports null instead of an item.
            listener(null)
            dialog.dismiss()
        }

        val buttonSave = dialog.findViewById<Button>(R.id.buttonSave)
        buttonSave.setOnClickListener {
            val jInputMark = dialog.findViewById<EditText>(R.id.editTextMark)
            val markComplete = jInputMark.text.toString()
            val jInputClassName = dialog.findViewById<EditText>(R.id.editTextClassName)
            val className = jInputClassName.text.toString()
            // Input is rejected only if it is non-empty, is not an integer of at most two
            // characters, and is not a two- or three-character string with + or -. So empty, "5",
            // "12" or "-1" pass; "2+" fails to parse but has length 2 and a +, so it passes; "abc"
            // and "123" meet all three tests and show the toast.
            if (markComplete.isNotEmpty() &&
                    (markComplete.toIntOrNull() == null || markComplete.length > 2) &&
                    (2 > markComplete.length ||
                    3 < markComplete.length ||
                    !markComplete.contains(Regex("(\\+|\\-)")))) {
                Toast.makeText(context, "Note bitte überarbeiten.", Toast.LENGTH_LONG).show()
            } else {
                // The date saved is whatever mDateInMs holds at the moment of the click.
                val obj = Model.SchoolDataItem(mDateInMs, markComplete, className)
                listener(obj)
                dialog.dismiss()
            }
        }
        dialog.show()
        return this
    }

    /**
     * Parses the values with the "yyyy-M-d" pattern in the default locale and time zone, so month
     * must be 1-based; stores the parsed time in mDateInMs and returns the short weekday name.
     */
    fun getDayName(year: Int, month: Int, day: Int): String {
        val inputDateStr = String.format("%d-%d-%d", year, month, day)
        val date = SimpleDateFormat("yyyy-M-d", Locale.getDefault()).parse(inputDateStr)
        mDateInMs = date.time
        return SimpleDateFormat("EE", Locale.getDefault()).format(date)
    }

    fun edit(item: Model.SchoolDataItem): CustomDialog {
        var jInput = dialog.findViewById<EditText>(R.id.editTextClassName)
        jInput.setText(item.className, TextView.BufferType.EDITABLE)

        jInput = dialog.findViewById(R.id.editTextMark)
        jInput.setText(item.mark, TextView.BufferType.EDITABLE)

        val buttonDelete = dialog.findViewById<Button>(R.id.buttonDelete)
        buttonDelete.visibility = View.VISIBLE

        setDate(item.date)

        return this
    }

    fun add(): CustomDialog {
        val buttonDelete = dialog.findViewById<Button>(R.id.buttonDelete)
        // INVISIBLE hides the button but keeps its space in the layout.
        buttonDelete.visibility = View.INVISIBLE

        // Zero makes setDate fall back to the current date.
        setDate(0)

        return this
    }

    private fun setDate(dateInMs: Long ) {
        val jInput = dialog.findViewById<EditText>(R.id.editTextDate)
        val datePicker = dialog.findViewById<DatePicker>(R.id.datePicker)

        val calendar: Calendar = if (dateInMs > 0) {
            val c = Calendar.getInstance()
            c.timeInMillis = dateInMs
            c
        } else {
            Calendar.getInstance()
        }

        val startYear = calendar.get(Calendar.YEAR)
        // Calendar.MONTH is 0-based, so January's 0 becomes 1 here; the picker gets startMonth - 1
        // back.
        val startMonth = calendar.get(Calendar.MONTH) + 1
        val startDay = calendar.get(Calendar.DAY_OF_MONTH)

        val dayOfWeek = getDayName(startYear, startMonth, startDay)
        // Day and month are not zero-padded, so day 5 of month 3 shows as "5.3." after the
        // weekday.
        jInput.setText("$dayOfWeek, $startDay.$startMonth.$startYear", TextView.BufferType.EDITABLE)

        datePicker.init(startYear, startMonth - 1, startDay,
                DatePicker.OnDateChangedListener(function = fun(datePickerSelect: DatePicker, yearSelected: Int, monthOfYear: Int, dayOfMonth: Int) {
                    val month = monthOfYear + 1
                    val dayOfWeekSelected = getDayName(yearSelected, month, dayOfMonth)
                    jInput.setText("$dayOfWeekSelected, $dayOfMonth.$month.$yearSelected", TextView.BufferType.EDITABLE)
                }))
    }
}
