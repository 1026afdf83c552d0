package com.eldelin.axelacademy.data.network.response

/**
 * Risposta al recupero della password.
 */
class ForgotPasswordResponse: BaseResponse<Unit>()
