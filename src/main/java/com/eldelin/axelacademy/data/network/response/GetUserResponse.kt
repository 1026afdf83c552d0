/*
 * Binds BaseResponse's type parameter to GetUserData and adds no members of its own.
 */
package com.eldelin.axelacademy.data.network.response

import com.eldelin.axelacademy.data.network.response.data.GetUserData

class GetUserResponse: BaseResponse<GetUserData>()
