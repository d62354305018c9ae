package framework.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity() {
    /**
     * Holds the toolbar color that subclasses set; fragments read it for their accents.
     */
    private var toolBarColor: Int = 0

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    fun getToolbarColor() {
    }

    fun setToolBarColor(color: Int) { toolBarColor = color }

    fun getToolBarColor(): Int = toolBarColor
}
