package entity

/** The signed-in user, as the server sends it and the user store keeps it. */
data class UserInfoEntity(
    val uid: String = "",
    val user_name: String? = null,
    val head_img: String? = null,
    /** The user's own invite code, which the invite poster and link carry. */
    val invite_code: String? = null,
    /** 1 for a signed-in member, 0 for a guest. */
    val member: Int = 0,
    val need_bind_phone: Boolean = false,
    /** True in the answer to deleting the account. */
    val isDelete: Boolean = false,
    /** The WeChat-bind answer: 0 when bound, else errorMessage says why. */
    val errorCode: Int? = null,
    val errorMessage: String? = null
)
