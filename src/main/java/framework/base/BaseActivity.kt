package framework.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity() {
    /**
     * Holds a toolbar color that subclasses can set; nothing here reads it.
     */
    var toolBarColor: Int = 0

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    fun getToolbarColor() {
    }
}
