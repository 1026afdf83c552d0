package com.eldelin.axelacademy.data.network.mapper

import io.reactivex.Single

/**
 * An abstract mapper that can be used to convert
 * a response from the service layer to a domain object [T].
 */
abstract class Mapper<in E, out T> {

    /**
     * Mapping is deferred until subscription. An exception from mapFrom reaches the subscriber as
     * onError instead of being thrown here.
     */
    fun single(from: E) : Single<@UnsafeVariance T> {
        return Single.fromCallable { mapFrom(from) }
    }
    /**
     * Maps [from] to a value of type [T].
     */
    abstract fun mapFrom(from: E): T

}
