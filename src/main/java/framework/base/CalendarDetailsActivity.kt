/*
 * Shows one calendar entry, received as a CalendarEntry extra under "data", with its title, a
 * formatted day and time range, an optional styled location, a link button and an add-to-calendar
 * button. onCreate does all the work in one pass. It applies the theme colors, formats the start
 * and end times by round-tripping them through a UTC string and Units.convertUTCtoLocalTime, and
 * collects tab keys for the pager. CalendarViewPageAdapter turns those keys into pages. Theme
 * colors come from ConfigChain lookups under AppTheme keys.
 */
package framework.base

import android.content.Intent
import android.os.Bundle
import android.provider.CalendarContract
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import framework.base.constant.AppTheme
import framework.base.fragment.WebViewFragment
import framework.base.model.CalendarEntry
import framework.base.pageadapter.CalendarViewPageAdapter
import framework.helper.PseudoMarkDown
import framework.helper.Units
import framework.helper.toast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class CalendarDetailsActivity : AppCompatActivity(),FragmentInteractionListener{
    private lateinit var mCalendarEntry: CalendarEntry
    private var mArrayFragments = ArrayList<String>()

    override fun appThemeChanger(theme: String) {
        TODO("not implemented")
    }

    /**
     * The action code is ignored; the toast shows the string form of the class it reports.
     */
    override fun fragmentInteraction(action: Int, javaClass: Class<*>) {
       toast(this,javaClass.toString() )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calendar_details)

        val myToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(myToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)


        // The toolbar must be set as the support action bar first, since applyTheme looks it up by
        // id to color it.
        applyTheme()

        // The intent must carry extras with a CalendarEntry under "data"; otherwise this line
        // throws.
        mCalendarEntry = intent.extras!!.get("data") as CalendarEntry
        findViewById<TextView>(R.id.textViewTitle).text = mCalendarEntry.summary
        supportActionBar?.title= mCalendarEntry.summary

        val simpleDayFormat = SimpleDateFormat("EEEE")
        val simpleDateFormatDate = SimpleDateFormat("dd.MM.")
        val simpleTimeDateFormat = SimpleDateFormat("HH:mm")
        val simpleDaysDateFormat = SimpleDateFormat("d")
        // Both dates are formatted in UTC here so that Units.convertUTCtoLocalTime can shift them
        // to local time.
        val utcDateFormat = SimpleDateFormat("dd-MM-yyyy HH:mm")
        utcDateFormat.timeZone = TimeZone.getTimeZone("UTC")

        val utcEndDateString=utcDateFormat.format(mCalendarEntry.endDate)
        val utcStartDateString=utcDateFormat.format(mCalendarEntry.startDate)


        var formatedDate=""
        var localStartDateTimeString :String=""
        var localEndDateTimeString:String=""
        var correctedTimeStartDateString:String=""
        var correctedTimeEndDateString:String=""

        val simpleDayFormatString= simpleDayFormat.format(mCalendarEntry.startDate)
        val simpleDateFormatDateFormatString=simpleDateFormatDate.format(mCalendarEntry.startDate)


        // The last five characters of the local date strings are the "HH:mm" times
        try {
            localStartDateTimeString=Units.convertUTCtoLocalTime(
                utcStartDateString)
            localEndDateTimeString=Units.convertUTCtoLocalTime(
                utcEndDateString)

            correctedTimeStartDateString=
                localStartDateTimeString.substring(localStartDateTimeString.length-5)
            // A failure on the end time alone leaves the already-converted start time in place.
            try {
                correctedTimeEndDateString =localEndDateTimeString.substring            (localEndDateTimeString.length-5)
            }catch (e: Exception){
                correctedTimeEndDateString=""
            }

        } catch (e: Exception){}

        // Equal times collapse to the date alone; otherwise the range is appended, for example
        // "Monday,  12.05. 14:00-16:00 h". If the outer conversion fails, both strings stay empty
        // and compare equal, so no time is shown.
        if (correctedTimeStartDateString == correctedTimeEndDateString){
            formatedDate = "$simpleDayFormatString,  $simpleDateFormatDateFormatString"
        } else {
            formatedDate = "$simpleDayFormatString,  $simpleDateFormatDateFormatString $correctedTimeStartDateString-$correctedTimeEndDateString h"
        }

        findViewById<TextView>(R.id.textViewDate).text = formatedDate


        // An INFO tab is added at most once, when any of the ticket URL, details URL or
        // description is non-empty.
        if (mCalendarEntry.xTicketUrl.isEmpty()) {
            if (mCalendarEntry.xDetailsUrl.isEmpty()) {
                if (mCalendarEntry.description.isNotEmpty())mArrayFragments.add("INFO")
            } else mArrayFragments.add("INFO")
        }   else mArrayFragments.add("INFO")

        // The location's text view is only made visible when there is a location, and then a MAP
        // tab follows INFO.
        if(mCalendarEntry.location.isNotEmpty()) {
            mArrayFragments.add("MAP")
            // reset() is called before the lookup so the path starts from the theme's root map.
            val fontcolorEntry=ConfigChain(this)
                .load(ConfigChain.APPTHEME)
                .reset()
                .getMap(AppTheme.COMPONENTS)
                .getMap(AppTheme.CONTENTHUB)
                .getColor(AppTheme.HEADERLABELCOLOR)


            PseudoMarkDown.style_psudomarkdown_TextView(
                mCalendarEntry.location, findViewById(R.id.textViewLocation),  fontcolorEntry)

            findViewById<TextView>(R.id.textViewLocation).visibility=View.VISIBLE
        }



        // With no URL the button is removed from the layout instead of being left inert.
        if(mCalendarEntry.url.isNotEmpty()) {
            findViewById<Button>(R.id.buttonUrl).setOnClickListener {
                startActivity(Intent(this, DetailActivity::class.java)
                    .putExtra("data", mCalendarEntry.url)
                    .putExtra("fragment", WebViewFragment::class.java)
                )
            }
        } else findViewById<Button>(R.id.buttonUrl).visibility=View.GONE


        val toDate: Date
        val fromDate: Date

        // This pattern matches the UTC format above, so it can parse the converted local strings
        // back into dates.
        val sdf = SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault())


        fromDate = sdf.parse(localStartDateTimeString)
        toDate= sdf.parse(localEndDateTimeString)


        // Epoch milliseconds are what the CalendarContract begin and end extras expect.
        val timeStartInMilliseconds = fromDate.time
        val timeEndInMilliseconds = toDate.time

        findViewById<Button>(R.id.buttonCalendar).setOnClickListener {
            // ACTION_EDIT with the event item type opens the calendar app's event editor,
            // prefilled and not all-day.
            val intent = Intent(Intent.ACTION_EDIT)
            intent.type = "vnd.android.cursor.item/event"
            intent.putExtra(CalendarContract.Events.TITLE, mCalendarEntry.summary)
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, timeStartInMilliseconds)
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, timeEndInMilliseconds)
            intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false)
            intent.putExtra(CalendarContract.Events.DESCRIPTION, mCalendarEntry.description)
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, mCalendarEntry.location)

            startActivity(intent)
        }


        // The adapter receives the tab keys in the order they were added, INFO before MAP.
        val adapter= CalendarViewPageAdapter(supportFragmentManager, mArrayFragments,mCalendarEntry)
        findViewById<ViewPager>(R.id.viewPager).adapter = adapter


        // The list holds at most two keys, so the tab strip appears only when both INFO and MAP
        // exist. A single page is shown without tabs.
        if(mArrayFragments.size>1) {

            // The chain is loaded once and reset before each lookup, because each getMap call
            // descends from the current position.
            val appThemeConfigChain = ConfigChain(this).load(ConfigChain.APPTHEME)

            val foregroundcolor=
                appThemeConfigChain
                    .reset()
                    .getMap(AppTheme.COMPONENTS)
                    .getMap(AppTheme.SEGMENTEDCONTROL)
                    .getColor(AppTheme.FOREGROUNDCOLOR)
            val bordercolor= appThemeConfigChain
                    .reset()
                    .getMap(AppTheme.COMPONENTS)
                    .getMap(AppTheme.SEGMENTEDCONTROL)
                    .getColor(AppTheme.BORDERCOLOR)

            // Scrollable mode keeps the tabs at their natural width instead of stretching them.
            findViewById<TabLayout>(R.id.tabLayout).tabMode = TabLayout.MODE_SCROLLABLE
            findViewById<TabLayout>(R.id.tabLayout)
                .setTabTextColors(foregroundcolor, foregroundcolor)
            findViewById<TabLayout>(R.id.tabLayout)
                .setSelectedTabIndicatorColor(bordercolor)

            findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(
                findViewById<ViewPager>(R.id.viewPager)
            )

            findViewById<TabLayout>(R.id.tabLayout).visibility = View.VISIBLE
        }

    }
    /**
     * Paints the toolbar, navigation bar and status bar with the theme's primary color. It runs
     * before the entry is read, so the theme is applied even before any content is shown.
     */
    private fun applyTheme() {

        val primarycolor =
            ConfigChain(this)
                .load(ConfigChain.APPTHEME)
                .getMap(AppTheme.THEMEDEFAULTS)
                .getColor(AppTheme.PRIMARYCOLOR)
        setBackgroundColor(findViewById<Toolbar>(R.id.toolbar), primarycolor)
        setNavigationBarBackgroundColor(window, primarycolor)
        setStatusBarBackgroundColor(window, primarycolor)
    }
}
