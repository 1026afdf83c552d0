/*
 * Binds BaseResponse's type parameter to GetLevelsData and adds no members of its own.
 */
package com.eldelin.axelacademy.data.network.response

import com.eldelin.axelacademy.data.network.response.data.GetLevelsData

class GetLevelsResponse: BaseResponse<GetLevelsData>()
