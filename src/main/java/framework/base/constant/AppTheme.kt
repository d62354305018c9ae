/*
 * Holds string names as shared static members of one companion object: a few group names, then
 * component names, then names for colors, images and sizes. Callers read them as AppTheme.NAME.
 * Nothing here looks anything up or checks a value. Most members are val, but some are var, and a
 * change to one is seen by every reader at once.
 */
package framework.base.constant

/**
 * The class has no instance members of its own; every value lives in the companion, so no instance
 * is needed to reach them.
 */
class AppTheme {
    companion object {

        /**
         * These four are var, so any code may reassign them, and every later reader sees the new
         * text; whether a read comes before or after that write decides which text it gets.
         */
        var COMPONENTS: String        = "Components"
        var FRAMEWORKCOLORS: String   = "FrameworkColors"
        var THEMEASSETS: String    = "ThemeAssets"
        var THEMEDEFAULTS: String     = "ThemeDefaults"


        /**
         * No val here is marked const, so Java code reaches it through the companion's getter
         * rather than as a static final field.
         */
        val DEFAULT: String         = "Default"
        /**
         * Unlike DEFAULT just above, these four component names are var and can be replaced at
         * runtime.
         */
        var LEGALVIEW: String         = "LegalView"
        var TOOLBAR: String           = "ToolBar"
        var NAVIGATIONBAR: String     = "NavigationBar"
        var SPLASHSCREEN: String      = "SplashScreen"
        val CONTENTHUB: String       = "ContentHub"
        val TABBAR : String          = "TabBar"
        val SEGMENTEDCONTROL: String = "SegmentedControl"
        val RSSREADER: String        = "RssReader"
        val RSSCONNECTOR: String     = "RssConnector"
        val LIST: String             = "List"
        val SETTINGSVIEW: String     = "SettingsView"
        val STREAMSLIST: String      = "StreamsList"
        /**
         * CELL and the five names below leave out the type; Kotlin infers String from the literal.
         */
        val CELL                     = "Cell"
        val TWITTERCONNECTOR: String = "TwitterConnector"
        val SLIDEVIEW: String        = "SlideView"
        val SECTIONHEADER: String    = "SectionHeader"
        val MAINVIEW: String         = "MainView"
        val TILES: String            = "Tiles"
        val TILE: String             = "Tile"

        val BACKGROUNDCOLOR         = "BackgroundColor"
        val FOREGROUNDCOLOR         = "ForegroundColor"
        val BACKGROUNDIMAGE         = "BackgroundImage"
        val BACKGROUNDIMAGENAME     = "BackgroundImageName"
        val TEXTCOLOR               = "TextColor"

        /**
         * These four values start with a lowercase letter while the rest are capitalized; String
         * equality in Kotlin is case-sensitive, so "primaryColor" does not equal "PrimaryColor".
         */
        val PRIMARYCOLOR: String   = "primaryColor"
        val SECONDARYCOLOR: String = "secondaryColor"
        val THIRDCOLOR: String     = "thirdColor"
        val FOURTHCOLOR: String    = "fourthColor"
        val HEADERLABELCOLOR: String = "HeaderLabelColor"
        val SELECTEDITEMCOLOR: String = "SelectedItemColor"
        val UNSELECTEDITEMCOLOR: String = "UnselectedItemColor"
        val BORDERCOLOR: String = "BorderColor"
        val ITEMSTINTCOLOR: String = "ItemsTintColor"

        val TITLETINTCOLOR: String = "TitleTintColor"
        val HIGHLIGHTCOLOR: String = "HighlightColor"
        val HEADLINECOLOR: String  = "HeadlineColor"
        val SUBTITLECOLOR: String  = "SubTitleColor"
        val TABLECELLBACKGROUNDCOLOR: String  = "TableCellBackgroundColor"
        val TABLECELLTITLETEXTCOLOR: String   = "TableCellTitleTextColor"
        val TABLECELLSUBTITLETEXTCOLOR: String  ="TableCellSubtitleTextColor"

        val INDICATORCOLOR: String             = "IndicatorColor"

        val VIEWSBACKGROUNDIMAGE: String        = "ViewsBackgroundImage"
        val MEDIAVIEWER: String                 = "MediaViewer"
        val TWEETCOLOR: String                  = "TweetColor"
        val TWEETPROFILEACCOUNTCOLOR: String     = "TweetProfileAccountColor"
        val TWEETPROFILENAMECOLOR: String        = "TweetProfileNameColor"
        val LINKCOLOR: String                    = "LinkColor"
        val ACCESSORYITEMCOLOR: String           = "AccessoryItemColor"
        val TABLECELLTEXTCOLOR: String           = "TableCellTextColor"
        val LOGOIMAGENAME: String                = "LogoImageName"
        val VIEWBACKGROUNDCOLOR: String          = "ViewBackgroundColor"
        val COLLECTIONBACKGROUNDCOLOR: String    = "CollectionBackgroundColor"
        /**
         * Spacing, BorderWidth and CornerRadius name sizes, yet the constants hold only the name
         * text, not any size.
         */
        val SPACING: String                      =  "Spacing"
        val ACTIVETINTCOLOR: String              =  "ActiveTintColor"
        val ACTIVEBACKGROUNDCOLOR: String        =  "ActiveBackgroundColor"
        val DISABLEDTINTCOLOR: String            =  "DisabledTintColor"
        val DISABLEDBACKGROUNDCOLOR: String      =  "DisabledBackgroundColor"
        val BORDERWIDTH: String                  =  "BorderWidth"
        val CORNERRADIUS: String                 =  "CornerRadius"
        val OVERLAYUNDERBARTINTCOLOR: String     =  "OverlayUnderBarTintColor"
        val OVERLAYUNDERBARIMAGE: String         =  "OverlayUnderBarImage"
        val THUMBNAILPLACEHOLDERIMAGE: String    =  "ThumbnailPlaceholderImage"
        val CELLVALUETEXTCOLOR: String           =  "CellValueTextColor"

    }
}
