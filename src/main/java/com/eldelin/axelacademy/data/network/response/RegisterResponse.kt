package com.eldelin.axelacademy.data.network.response

import com.jalverex.webservices.oauth2.response.TokenResponse

/**
 * Risposta alla registrazione nel sistema.
 */
class RegisterResponse: BaseResponse<TokenResponse>()
