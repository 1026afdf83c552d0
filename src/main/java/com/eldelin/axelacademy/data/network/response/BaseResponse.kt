package com.eldelin.axelacademy.data.network.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Envelope of every service answer: whether it succeeded, the server's error code when it did
 * not, and the payload.
 */
open class BaseResponse<T : Any> {
    @SerializedName("success")
    @Expose
    var isSuccessful: Boolean = false

    @SerializedName("errorcode")
    @Expose
    var errorCode: Int = 0

    @SerializedName("data")
    @Expose
    lateinit var data: T
}
