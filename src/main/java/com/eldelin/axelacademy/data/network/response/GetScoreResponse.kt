/*
 * Binds BaseResponse's type parameter to GetScoreData and adds no members of its own.
 */
package com.eldelin.axelacademy.data.network.response

import com.eldelin.axelacademy.data.network.response.data.GetScoreData

class GetScoreResponse: BaseResponse<GetScoreData>()
