// Stand-in for the app framework's subscription screen: billing is not rebuilt, so it is empty.
package com.calcon.framework.ui.activities.subscription

import androidx.appcompat.app.AppCompatActivity

class SubscriptionActivity : AppCompatActivity()
