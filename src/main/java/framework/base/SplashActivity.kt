/*
 * A startup screen that prepares configuration and then hands over to IntroActivity. In onCreate,
 * working synchronously, it parses the bundled appconfig raw resource into Config and ConfigChain
 * storage. It also stores every raw resource whose name contains "apptheme" as its own
 * ConfigChain. It then saves the config's realm to the default SharedPreferences and runs
 * ConfigChecker before starting IntroActivity. The two remote-content methods share
 * downloadService, which is created lazily, and each stores its subscription in disposable.
 */
package framework.base

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import framework.base.constant.Constant
import framework.base.rest.ApiService
import framework.base.util.ConfigChecker
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.lang.reflect.Field

class SplashActivity : AppCompatActivity() {

    val downloadService : ApiService by lazy { ApiService.remoteContent(Constant.BASE_DOWNLOAD) }
    var disposable : Disposable? = null

    /**
     * onCreate
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        // The theme is set before super.onCreate so that it is in effect before any views or
        // windows are set up.
        setTheme(R.style.SplashTheme)
        super.onCreate(savedInstanceState)
        var window = this.window
        window.setLightNavigationBar(false)
        window.setLightStatusBar(false)

        var startTime = System.currentTimeMillis()
        var config = Config(this, Config.STORAGE)
        config.generate(R.raw.appconfig)
        var endTime = System.currentTimeMillis()
        // Logs how long the Config parse took, in milliseconds.
        Log.d("CONFIG_LOG", "Time to parse and save as Map<String, Any> in Storage: " + (endTime - startTime))

        ConfigChain(this)
            .generate(R.raw.appconfig)
            .storeStorage(ConfigChain.APPCONFIG)

        // Create ConfigChains from raw files whose name contains apptheme
        getRawFilesName().forEach { it ->
            val rName = it.name
            // Any raw resource name containing "apptheme" qualifies. The resource name itself
            // becomes the storage key.
            if (rName.contains("apptheme")) {
                val resId = resources.getIdentifier(it.name, "raw", packageName)
                val configChain = ConfigChain(this)
                    .generate(resId)
                configChain.storeStorage(rName)
            }
        }

        // Loads the stored APPTHEME chain and walks down to a nested color. The returned value is
        // not kept.
        ConfigChain(this).load(ConfigChain.APPTHEME)
            .getMap("Components")
            .getMap("LegalView")
            .getColor("BackgroundColor")

        // The !! throws if properties is null, and the cast throws if realm is missing or is not a
        // String.
        val realm = config.properties!!.get("realm") as String
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("realm", realm).apply();

        ConfigChecker(config.properties).allValuesAvailable()


        var intent = Intent(this, IntroActivity::class.java)
        startActivity(intent)
        // finish() removes the splash screen from the back stack, so pressing back from
        // IntroActivity does not return here.
        finish()
    }

    /**
     * Get all fields of the raw resources
     */
    fun getRawFilesName(): Array<Field> {
        // Uses reflection to list the public static fields of the generated R.raw class. There is
        // one field per raw resource, and each is named after that resource.
        val fields = R.raw::class.java.fields
        for (field in fields) {
            Log.i("Raw Asset: ", field.name)
        }
        return fields
    }

    /**
     * Check RemoteContent Modifications before Download
     */
    private fun checkModified() {
        // On success this does nothing. Errors are only logged, and each call replaces the
        // Disposable held in disposable.
        disposable = downloadService
            .remoteContentZipHead("company-sample","content/2019-01/","remotecontent.txt")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe (
                { }, { Log.d("remoteContentLoader", it.message) }
            )
    }

    /**
     * Download remoteContent
     */
    private fun loadRemoteContentZip() {
        // IntroActivity is started only when the download succeeds. On error the failure is only
        // logged and the activity stays open.
        disposable = downloadService.remoteContentZip("company-sample","content/2019-01/","remotecontent.txt")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { remoteContentList ->

                    var intent = Intent(this, IntroActivity::class.java)
                    startActivity(intent)
                    finish()
                },
                { Log.d("remoteContentLoader", it.message) }
            )
    }
}
