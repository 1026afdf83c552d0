package com.eldelin.axelacademy.domain.utils

import android.content.Context
import android.net.ConnectivityManager

class NetworkManager(private val context: Context) {

    /**
     * True when the device has an active, connected network.
     */
    @Suppress("DEPRECATION")
    fun isConnected(): Boolean =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .activeNetworkInfo?.isConnected == true
}
