package framework.base

import android.os.CountDownTimer
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import java.util.concurrent.TimeUnit

/**
 * The countdown banner of MainActivity: fills days, hours, minutes and seconds (two digits each,
 * through MainActivity.fillWithZero) with the time left, from timeOfEvent at once and then every
 * countDownInterval ms, and hides the banner when the time is up.
 */
class Countdown(
    private val activity: MainActivity,
    millisInFuture: Long,
    timeOfEvent: Long,
    countDownInterval: Int
) : CountDownTimer(millisInFuture, countDownInterval.toLong()) {

    init {
        fill(timeOfEvent)
    }

    override fun onTick(millisUntilFinished: Long) {
        fill(millisUntilFinished)
    }

    override fun onFinish() {
        activity.findViewById<LinearLayout>(R.id.linearLayoutCountdown).visibility = View.GONE
    }

    private fun fill(millis: Long) {
        val days = TimeUnit.MILLISECONDS.toDays(millis)
        val hours = TimeUnit.MILLISECONDS.toHours(millis) % 24
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60
        activity.findViewById<TextView>(R.id.textViewDayCount).text = activity.fillWithZero(days.toString())
        activity.findViewById<TextView>(R.id.textViewHourCount).text = activity.fillWithZero(hours.toString())
        activity.findViewById<TextView>(R.id.textViewMinuteCount).text = activity.fillWithZero(minutes.toString())
        activity.findViewById<TextView>(R.id.textViewSecondCount).text = activity.fillWithZero(seconds.toString())
    }
}
