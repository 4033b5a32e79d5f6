/*
 * Base class for view-binding activities. onCreate inflates the binding and makes it the content
 * view, then calls init, listeners and observer in that order and hands onBacked to the
 * onBackPressed helper.
 */
package com.example.lightningedge.ui.base

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import com.example.lightningedge.ui.onBackPressed
import com.example.lightningedge.utils.SharePref

abstract class BaseActivity<VB : ViewBinding> : AppCompatActivity() {
    /**
     * This is unset until onCreate assigns it, and reading it earlier throws.
     */
    lateinit var bindings: VB
    val sharePref by lazy {
        SharePref(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindings = getBinding()
        setContentView(bindings.root)
        init()
        listeners()
        observer()
        onBackPressed(this) {
            onBacked()
        }
    }

    open fun onBacked() {
        Log.i("", "onBackPress: ")
    }

    abstract fun getBinding(): VB
    abstract fun init()
    abstract fun listeners()

    abstract fun observer()
}
