package entity

/** The user's account as the server answers it; errorCode 0 when the request worked. */
data class UserInfoEntity(
    val errorCode: Int? = null,
    val errorMessage: String? = null,
    val head_img: String? = null
)
