/*
 * Binds BaseResponse's type parameter to RegisterProductData and adds no members of its own.
 */
package com.eldelin.axelacademy.data.network.response

import com.eldelin.axelacademy.data.network.response.data.RegisterProductData

class RegisterProductResponse: BaseResponse<RegisterProductData>()
