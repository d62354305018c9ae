/*
 * Shows a full-screen camera scanner that decodes only QR codes and opens the decoded text in a
 * detail screen. The scanner view is built in onCreateView, started in onResume once camera
 * permission is granted, and stopped in onPause, so those callbacks depend on onCreateView having
 * run first. A decoded result becomes a QRCodeData.QRCodeEntry and is passed to DetailActivity
 * along with NoteFragment as the fragment to show. The host activity must implement
 * FragmentInteractionListener, which onAttach enforces, and onButtonPressed forwards actions to
 * it.
 */
package framework.base.fragment

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.material.snackbar.Snackbar

import framework.base.DetailActivity
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.model.QRCodeData

import java.util.ArrayList

import me.dm7.barcodescanner.zbar.BarcodeFormat
import me.dm7.barcodescanner.zbar.Result
import me.dm7.barcodescanner.zbar.ZBarScannerView

class QRScanFragment : Fragment(), View.OnClickListener, ZBarScannerView.ResultHandler {
    /**
     * Holds the host activity from onAttach until onDetach; outside that window it is null and
     * onButtonPressed does nothing.
     */
    private var mListener: FragmentInteractionListener? = null
    /**
     * Assigned in onCreateView; onResume, onPause and handleResult dereference it with !!, so they
     * throw if called before the view exists.
     */
    private var mScannerView: ZBarScannerView? = null

    companion object {
        fun newInstance() = QRScanFragment()
    }

    /**
     * Called by the scanner after a decode. A non-null result puts the decoded contents in the
     * first QRCodeEntry argument and leaves the other two empty; a null result re-registers this
     * fragment and restarts the camera so scanning can continue.
     */
    override fun handleResult(rawResult: Result?) {

        rawResult?.let {
            val qrEntry = QRCodeData.QRCodeEntry(rawResult.contents, "", "")
            context!!.startActivity(Intent(context, DetailActivity::class.java)
                .putExtra("data", "")
                .putExtra("qrEntry", qrEntry)
                .putExtra("fragment", NoteFragment::class.java))
        }?: run {
            // No result: hand the scanner back to this fragment and restart the camera
            mScannerView!!.apply {
                setResultHandler(this@QRScanFragment)
                startCamera()
            }

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The scanner itself is the fragment's whole view; no layout file is inflated.
        mScannerView = ZBarScannerView(context)
        // The format filter must be applied before the view is returned and the camera starts.
        setupFormatsSmall()

        return mScannerView

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }

    override fun onClick(v: View?) {
    }

    fun onButtonPressed(action: Int) {
        // Passing javaClass lets the listener tell which fragment sent the action.
        mListener?.fragmentInteraction(action, javaClass)

    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Attaching to a host that lacks the listener throws at once rather than failing later.
        if (context is FragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context!!.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun onResume() {
        super.onResume()
        // Check for permission to use camera
        if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED) {
            // The handler is registered again on every resume because onPause stops the camera.
            mScannerView!!.setResultHandler(this)
            mScannerView!!.startCamera()
        } else {
            // If explanation is needed
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity!!, Manifest.permission.CAMERA)) {
                // The snackbar action opens this app's system settings page, built from a
                // "package:" URI with the app's package name.
                Snackbar.make(mScannerView!!,
                    getString(R.string.error_permission_denied),
                    Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.fix)) {
                        val intent = Intent()
                        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        val uri = Uri.fromParts(
                            "package",
                            context!!.packageName, null
                        )

                        intent.data = uri
                        startActivity(intent)
                    }.show()
            } else {
                // Shows the system permission dialog; closing it resumes the fragment, so this
                // check runs again.
                requestPermissions(arrayOf(Manifest.permission.CAMERA), 11)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Pairs with startCamera in onResume, releasing the camera whenever the fragment leaves
        // the foreground.
        mScannerView!!.stopCamera()
    }

    /**
     * Restricts decoding to QR codes only, so other barcode types in view are ignored.
     */
    private fun setupFormatsSmall() {
        var formats: MutableList<BarcodeFormat> = ArrayList<BarcodeFormat>()
        formats.add(BarcodeFormat.QRCODE)
        mScannerView?.setFormats(formats)
    }
}
