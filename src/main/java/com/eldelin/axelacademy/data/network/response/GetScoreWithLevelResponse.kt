/*
 * Binds BaseResponse's type parameter to GetScoreWithLevelData and adds no members of its own.
 */
package com.eldelin.axelacademy.data.network.response

import com.eldelin.axelacademy.data.network.response.data.GetScoreWithLevelData

class GetScoreWithLevelResponse: BaseResponse<GetScoreWithLevelData>()
