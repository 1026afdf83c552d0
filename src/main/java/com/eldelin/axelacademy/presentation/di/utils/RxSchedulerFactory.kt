package com.eldelin.axelacademy.presentation.di.utils

import io.reactivex.Scheduler

/**
 * The schedulers the screens subscribe on (io) and observe on (ui).
 */
class RxSchedulerFactory(val uiScheduler: Scheduler, val ioScheduler: Scheduler)
