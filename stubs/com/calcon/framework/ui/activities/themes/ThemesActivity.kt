// Stand-in for the app framework's theme picker screen: an empty screen.
package com.calcon.framework.ui.activities.themes

import androidx.appcompat.app.AppCompatActivity

class ThemesActivity : AppCompatActivity()
