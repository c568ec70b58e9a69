/*
 * Keeps a static reference to the running Application, set in onCreate, so code without a Context
 * can reach it through getInstance().
 */
package com.pelmelio.calculator.app

import android.app.Application

/**
 * The application, named in the manifest. Settings reads its preferences through getInstance().
 */
class AppController : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        private lateinit var instance: AppController

        /**
         * Because instance is lateinit, a call before onCreate has run throws
         * UninitializedPropertyAccessException.
         */
        fun getInstance(): AppController = instance
    }
}
