package framework.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import framework.base.constant.AppTheme
import framework.base.constant.Constant
import framework.base.fragment.CameraCommentFragment
import framework.base.fragment.CameraLocationFragment
import framework.base.fragment.CameraUploadFragment
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Takes a photo with the device camera into a file of its own, then runs the upload steps one after another:
 * location (which stream), comment and rating, upload. NEXT moves to the following step, CANCEL closes. The target
 * stream's id comes from the pref image_stream_id, stored by the camera gate and changed by the location step.
 */
class CameraActivity : AppCompatActivity(), FragmentInteractionListener {
    private var mCurrentPhotoPath: String? = null

    override fun appThemeChanger(theme: String) {
        val primaryColor = ConfigChain(this).load(theme).getMap(AppTheme.THEMEDEFAULTS).getColor(AppTheme.PRIMARYCOLOR)
        setBackgroundColor(findViewById<Toolbar>(R.id.toolbar), primaryColor)
        setStatusBarBackgroundColor(window, primaryColor)
    }

    override fun fragmentInteraction(action: Int, javaClass: Class<*>) {
        if (action == Constant.CANCEL) {
            finish()
        } else if (action == Constant.NEXT) {
            when (javaClass) {
                CameraLocationFragment::class.java -> showStep(CameraCommentFragment.newInstance())
                CameraCommentFragment::class.java -> showStep(CameraUploadFragment.newInstance(mCurrentPhotoPath))
                CameraUploadFragment::class.java -> finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setTitle(R.string.camera)
        appThemeChanger(ConfigChain.APPTHEME)

        mCurrentPhotoPath = savedInstanceState?.getString("path")
        if (savedInstanceState == null) dispatchTakePictureIntent()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("path", mCurrentPhotoPath)
    }

    /** Asks the camera app for a full-size photo written to a new file of the app (shared through the FileProvider). */
    private fun dispatchTakePictureIntent() {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val photoFile = File.createTempFile("JPEG_${timeStamp}_", ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES))
        mCurrentPhotoPath = photoFile.absolutePath
        val photoUri = FileProvider.getUriForFile(this, "$packageName.fileprovider", photoFile)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        startActivityForResult(intent, REQUEST_IMAGE_CAPTURE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_IMAGE_CAPTURE) return
        // No photo taken: the empty file goes and the camera closes.
        if (resultCode != Activity.RESULT_OK || File(mCurrentPhotoPath!!).length() == 0L) {
            File(mCurrentPhotoPath!!).delete()
            finish()
        } else {
            showStep(CameraLocationFragment.newInstance())
        }
    }

    private fun showStep(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.frameLayoutCamera, fragment).commit()
    }

    companion object {
        const val REQUEST_IMAGE_CAPTURE = 1
    }
}
