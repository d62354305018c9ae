/*
 * Shows a list of tweets for one configured account in a pull-to-refresh RecyclerView, using the
 * Twitter SDK and RxJava. newInstance stores a content item in the arguments. onViewCreated reads
 * that item, builds the tweet colours in applyTheme and then calls loadContent, which sets up the
 * SDK, the list and the refresh gesture before fetching. Each fetch runs on an IO thread, is
 * turned into TweetCustom rows and is shown through a fresh TwitterAdapter on the main thread. A
 * shared holder frame shows the loading or error fragments and is hidden once tweets arrive, and
 * the single disposable field tracks the request in flight.
 */
package framework.base.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.Gson
import com.google.gson.stream.JsonReader
import com.twitter.sdk.android.core.DefaultLogger
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterConfig
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.models.Tweet
import com.twitter.sdk.android.tweetui.BasicTimelineFilter
import com.twitter.sdk.android.tweetui.TimelineFilter

import framework.base.ConfigChain
import framework.base.FotoViewDetailsActivity
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.setBackgroundColor
import framework.base.adapter.TwitterAdapter
import framework.base.constant.AppTheme
import framework.base.constant.Constant
import framework.base.rest.Model
import framework.base.rest.TweetCustom
import framework.helper.Attributes

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.io.InputStreamReader

class TwitterFragment : androidx.fragment.app.Fragment(), View.OnClickListener, FragmentInteractionListener {

    /**
     * Host activity set in onAttach and cleared in onDetach; onButtonPressed does nothing while it
     * is null.
     */
    private var mListener: FragmentInteractionListener? = null
    /**
     * Assigned in applyTheme and read when each adapter is built, so applyTheme must run before
     * any fetch result arrives, or the lateinit read throws.
     */
    private lateinit var mAttributes: Attributes
    private var twitterCore: TwitterCore? = null
    /**
     * Read from the arguments in onViewCreated; its account string picks the tweet source in
     * loadTwitterData.
     */
    private lateinit var mData : Model.RemoteContentItem
    var disposable: Disposable? = null

    override fun appThemeChanger(theme: String) {
        TODO("not implemented")
    }

    /**
     * The action and class are ignored: any interaction reruns the whole loadContent, which adds
     * another loading fragment and initializes the SDK again.
     */
    override fun fragmentInteraction(action: Int, javaClass: Class<*>) {
        loadContent();
    }

    override fun onClick(view: View?) {
        when (view!!.getId()){

        }
    }

    /**
     * The layout must provide the recyclerViewSocial, swipeRefreshLayout and frameLayoutHolder ids
     * that later lookups use. It also needs constraintLayoutRoot when no background image is
     * configured.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The non-null cast throws if the "data" argument is missing, so this fragment must be
        // created through newInstance.
        mData = arguments?.getSerializable("data") as Model.RemoteContentItem
        // Theme first, because loadContent leads to adapters that read mAttributes.
        applyTheme()
        loadContent()
    }



    /**
     * Each colour is read by calling reset() on the loaded theme config and then walking a path of
     * maps down to one colour key. The four TWITTERCONNECTOR colours go into a new Attributes
     * object that every adapter receives.
     */
    fun applyTheme() {
        val config = ConfigChain(context!!).load(ConfigChain.APPTHEME)
        val contentHubTextColor = config.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.CONTENTHUB).getColor(AppTheme.TEXTCOLOR)
        val tweetProfileNameColor = config.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.TWITTERCONNECTOR).getColor(AppTheme.TWEETPROFILENAMECOLOR)
        val tweetProfileAccountColor = config.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.TWITTERCONNECTOR).getColor(AppTheme.TWEETPROFILEACCOUNTCOLOR)
        val tweetHighlightColor = config.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.TWITTERCONNECTOR).getColor(AppTheme.HIGHLIGHTCOLOR)
        val tweetTextColor = config.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.TWITTERCONNECTOR).getColor(AppTheme.TWEETCOLOR)

        mAttributes = Attributes();
        mAttributes.textColor = tweetTextColor;
        mAttributes.profileAccountColor = tweetProfileAccountColor;
        mAttributes.profileNameColor = tweetProfileNameColor;
        mAttributes.highlightColor = tweetHighlightColor

        val backgroundImageString = config.reset().getMap(AppTheme.THEMEASSETS).getString(AppTheme.VIEWSBACKGROUNDIMAGE)
        // The content-hub background colour is painted on the root only when the background image
        // string is empty; otherwise this method leaves the root's background as it is.
        if(backgroundImageString.mString.isEmpty()){
            val layoutMain = requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutRoot)
            val backgroundColor = config.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.CONTENTHUB).getColor(AppTheme.BACKGROUNDCOLOR)
            setBackgroundColor(layoutMain,backgroundColor)
        }
    }


    /**
     * Every call repeats the full setup: the loading view, SDK initialization, layout manager and
     * refresh listener. It then starts a fetch.
     */
    fun loadContent(){
        this.showLoadingView(); //Show loading view.
        // Load content
        // OAuth authentication to get access to the Twitter API.
        val authConfig = TwitterAuthConfig("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
        val twitterConfig = TwitterConfig.Builder(this.context)
                .logger(DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(authConfig)
                .debug(true)
                .build();
        // This must happen before getStreamByUsername or getStreamByHashtag call
        // TwitterCore.getInstance(), which needs an initialized SDK.
        Twitter.initialize(twitterConfig);

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerViewSocial)

        // Vertical list.
        recyclerView.layoutManager = LinearLayoutManager(this.context,LinearLayoutManager.VERTICAL,false)

        // PullToRefresh
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // A pull runs only loadTwitterData, so the swipe spinner is the only progress sign;
        // showContentView or showLoadingErrorView stops it.
        swipeRefreshLayout.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            // Download and display tweets
            loadTwitterData();
        })

        // Download and display tweets
        loadTwitterData();
    }

    fun loadTwitterData(){
        // The first character of the account decides the source. "@" reads a user timeline, "#"
        // runs a search, and any other value loads nothing, so the loading view stays up.
        // A refresh ends the request still running, so only the latest one is held and disposed.
        disposable?.dispose()
        if(mData.account.startsWith("@")){
            val resultObservable = getStreamByUsername(mData.account)
            // subscribeOn moves the blocking execute() in the create block onto an IO thread, and
            // observeOn delivers the callbacks on the main thread, where they may touch views.
            disposable = resultObservable.observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(object: Consumer<List<Tweet>> {
                        override fun accept(tweets: List<Tweet>) {
                            val twitterCustomItems = ArrayList<TweetCustom>()
                            for (t in tweets) {
                                val twitterCustom = TweetCustom(t)
                                // TYPE holds the tweet's media count, and 0 when extendedEntities
                                // or its media list is null; for example, a tweet with three
                                // photos gets 3 and a text-only tweet gets 0.
                                twitterCustom.TYPE = t.extendedEntities?.media?.size ?: 0
                                twitterCustomItems.add(twitterCustom)
                            }
                            // A new adapter replaces the old one on every load. A tap sends the
                            // tapped tweet as Gson JSON, with the size and position the adapter
                            // supplies, to FotoViewDetailsActivity.
                            val twitterAdapter = TwitterAdapter(twitterCustomItems, mAttributes, { tweet: TweetCustom, size: Int, position: Int ->
                                    val twitterGSON = Gson().toJson(tweet.tweet)
                                    startActivity(Intent(this@TwitterFragment.context, FotoViewDetailsActivity::class.java)
                                            .putExtra("data", twitterGSON)
                                            .putExtra("size", size)
                                            .putExtra("position", position)
                                            .putExtra("type", ImageFragment.Companion.TWITTER));
                            })
                            // requireView throws without a view; onDestroyView disposes the
                            // request so this callback does not run after the view is gone.
                            val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerViewSocial)
                            recyclerView.setAdapter(twitterAdapter)
                            showContentView()
                        }
                    }, Consumer<Throwable> { showLoadingErrorView() })
        }else if(mData.account.startsWith("#")){
            val resultObservable = getStreamByHashtag(mData.account)
            disposable = resultObservable.observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(object: Consumer<List<Tweet>> {
                        override fun accept(tweets: List<Tweet>) {
                            val twitterCustomItems = ArrayList<TweetCustom>()
                            for (t in tweets) {
                                val twitterCustom = TweetCustom(t)
                                twitterCustom.TYPE = t.extendedEntities?.media?.size ?: 0
                                twitterCustomItems.add(twitterCustom)
                            }
                            val twitterAdapter = TwitterAdapter(twitterCustomItems, mAttributes, { tweet: TweetCustom, size: Int, position: Int ->
                                    val twitterGSON = Gson().toJson(tweet.tweet)
                                    startActivity(Intent(this@TwitterFragment.context, FotoViewDetailsActivity::class.java)
                                            .putExtra("data", twitterGSON)
                                            .putExtra("size", size)
                                            .putExtra("position", position)
                                            .putExtra("type", ImageFragment.Companion.TWITTER));
                            })
                            val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerViewSocial)
                            recyclerView.setAdapter(twitterAdapter)
                            showContentView()
                        }
                    }, Consumer<Throwable> { showLoadingErrorView() })

        }
    }

    /**
     * Returns a cold Observable: no request is made until subscribe, and each subscription makes
     * one blocking timeline request.
     */
    private fun getStreamByUsername(username: String) : Observable<List<Tweet>> {
        val observable = Observable.create(object : ObservableOnSubscribe<List<Tweet>> {
            // The call runs synchronously through execute(), so this must never run on the main
            // thread. Errors reach the subscriber's error handler, which shows the error view on
            // the main thread.
            override fun subscribe(emitter: ObservableEmitter<List<Tweet>>) {
                try {
                    val twitterApiClient = TwitterCore.getInstance().apiClient;
                    val statusesService = twitterApiClient.getStatusesService();
                    // Only the screen name is set, with the account string passed unchanged, and
                    // the last flag is true so retweets are included; the null arguments leave the
                    // server's defaults.
                    val call = statusesService.userTimeline(
                            null,
                            username,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            true
                    );
                    // The body is null when the response is not successful; the !! turns that
                    // into an error for the subscriber.
                    val timeLine = call.execute();
                    val t = timeLine.body();

                    emitter.onNext(t!!);
                    emitter.onComplete()
                } catch (e: IOException) {
                    e.printStackTrace()
                    emitter.onError(e)
                }

            }
        })
        return observable;
    }

    /**
     * Like getStreamByUsername, but runs a search with the hashtag string, including its leading
     * "#", as the query and every other parameter left null.
     */
    private fun getStreamByHashtag(hashtag: String) : Observable<List<Tweet>> {
        val observable = Observable.create(object : ObservableOnSubscribe<List<Tweet>> {
            override fun subscribe(emitter: ObservableEmitter<List<Tweet>>) {
                try {
                    val twitterApiClient = TwitterCore.getInstance().apiClient;
                    val searchResult = twitterApiClient.searchService.tweets(
                            hashtag,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null
                    ).execute().body()!!

                    // Only the tweets list of the search result is emitted; the rest of the search
                    // response is dropped.
                    emitter.onNext(searchResult.tweets)
                    emitter.onComplete()
                } catch (e: IOException) {
                    // Network failures are logged and sent to onError, just as in the timeline
                    // stream.
                    e.printStackTrace()
                    emitter.onError(e)
                }

            }
        })
        return observable;
    }

    private fun getBasicTimelineFilter(): TimelineFilter {
        val inputStream = context!!.resources.openRawResource(R.raw.filter_values);
        val reader = JsonReader(InputStreamReader(inputStream));
        val filterValues = Gson().fromJson<com.twitter.sdk.android.tweetui.FilterValues>(reader, com.twitter.sdk.android.tweetui.FilterValues::class.java);
        return BasicTimelineFilter(filterValues);
    }

    /**
     * Every call adds a new LoadingFragment to the holder without removing the previous one. The
     * holder is hidden as a whole once content is shown, and shown again for a later load.
     */
    private fun showLoadingView(){
        // The holder may have been set to GONE by an earlier showContentView, so it is made
        // visible again first.
        requireView().findViewById<View>(R.id.frameLayoutHolder).visibility = View.VISIBLE
        val transaction = childFragmentManager.beginTransaction();
        transaction.add(R.id.frameLayoutHolder,LoadingFragment.Companion.newInstance());
        transaction.commit();
    }

    /**
     * The refresh spinner is stopped before the error fragment is added, so the user can pull
     * again to retry. This runs on the main thread as the stream subscription's error handler.
     */
    private fun showLoadingErrorView(){
        // Any failure in either stream, including a null response body, ends here.
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout.setRefreshing(false)
        requireView().findViewById<View>(R.id.frameLayoutHolder).visibility = View.VISIBLE
        val transaction = childFragmentManager.beginTransaction();
        // Added on top of any loading fragments still in the holder, so it is shown above them.
        transaction.add(R.id.frameLayoutHolder,LoadingErrorFragment.Companion.newInstance(Constant.TWITTER));
        transaction.commit();
    }

    /**
     * Stops the refresh spinner and hides the holder with GONE. The loading and error fragments
     * stay added but become invisible with it.
     */
    fun showContentView(){
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout.setRefreshing(false)
        val frameLayoutHolder = requireView().findViewById<FrameLayout>(R.id.frameLayoutHolder)
        frameLayoutHolder.setVisibility(View.GONE);
    }

    /**
     * Forwards the action to the host together with this fragment's class.
     */
    fun onButtonPressed(action: Int) {
        if (mListener != null) {
            mListener!!.fragmentInteraction(action,javaClass)
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host must implement FragmentInteractionListener; otherwise attaching fails with a
        // RuntimeException, and a null context fails earlier at the !!.
        if (context is FragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context!!.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The request's callbacks need the view; onViewCreated loads again for a new one.
        disposable?.dispose()
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so the fragment holds no reference to an activity it has left.
        mListener = null
    }

    companion object {
        /**
         * Stores the item under the "data" key, which onViewCreated reads back; the item must be
         * Serializable for putSerializable.
         */
        fun newInstance(data: Model.RemoteContentItem): TwitterFragment {
            val fragment = TwitterFragment()
            val args = Bundle()
            args.putSerializable("data",data)
            fragment.setArguments(args)
            return fragment
        }
    }
}
