/*
 * Persists user preferences in a private SharedPreferences file named "settings", with each getter
 * and setter pair sharing one key. Every call fetches the preferences again through
 * AppController.getInstance(). The getters fall back to: status bar shown, font index 0, and both
 * tutorials not done.
 */
package com.pelmelio.calculator.utils

import android.content.Context
import com.pelmelio.calculator.app.AppController

object Settings {

    fun setStatusBarShown(statusBarShown: Boolean) {
        val sp = AppController.getInstance().getSharedPreferences("settings", Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putBoolean("status_bar", statusBarShown)
        // apply() writes to disk in the background but updates the in-memory values at once, so a
        // getter called right after returns the new value.
        editor.apply()
    }

    fun getStatusBarShown(): Boolean {
        val sp = AppController.getInstance().getSharedPreferences("settings", Context.MODE_PRIVATE)
        return sp.getBoolean("status_bar", true)
    }

    /**
     * PersonalizationUtils.getTypeface reads this index. It maps 0 and 1 to their own fonts and
     * any other value, negatives included, to a third.
     */
    fun setFont(pos: Int){
        val sp = AppController.getInstance().getSharedPreferences("settings", Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putInt("font", pos)
        editor.apply()
    }

    fun getFont(): Int{
        val sp = AppController.getInstance().getSharedPreferences("settings", Context.MODE_PRIVATE)
        return sp.getInt("font", 0)
    }

    fun setBasicTutorialDone(done: Boolean) {
        val sp = AppController.getInstance().getSharedPreferences("settings", Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putBoolean("basicTutorialDone", done)
        editor.apply()
    }

    fun getBasicTutorialDone(): Boolean {
        val sp = AppController.getInstance().getSharedPreferences("settings", Context.MODE_PRIVATE)
        return sp.getBoolean("basicTutorialDone", false)
    }

    fun setScientificTutorialDone(done: Boolean) {
        val sp = AppController.getInstance().getSharedPreferences("settings", Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putBoolean("scientificTutorialDone", done)
        editor.apply()
    }

    fun getScientificTutorialDone(): Boolean {
        val sp = AppController.getInstance().getSharedPreferences("settings", Context.MODE_PRIVATE)
        return sp.getBoolean("scientificTutorialDone", false)
    }

}
