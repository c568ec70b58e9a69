// Stand-in for the app framework's billing helper: billing is not rebuilt, so the status is REGULAR
// (not paid). Only a test's own call to setStatusForTest changes it.
package com.calcon.framework.subscription

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

object SubscriptionHelper {

    enum class Status { REGULAR, PREMIUM }

    private val status = MutableLiveData<Status>().apply { value = Status.REGULAR }

    fun getPremiumStatus(): LiveData<Status> = status

    fun setStatusForTest(value: Status) {
        status.value = value
    }
}
