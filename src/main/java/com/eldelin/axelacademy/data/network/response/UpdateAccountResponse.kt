package com.eldelin.axelacademy.data.network.response

/**
 * Risposta all'aggiornamento del profilo.
 */
class UpdateAccountResponse: BaseResponse<Unit>()
