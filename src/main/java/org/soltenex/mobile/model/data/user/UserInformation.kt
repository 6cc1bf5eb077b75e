package org.soltenex.mobile.model.data.user

/**
 * The user's learning summary (/api/user/v1/user_information). learnTime is hours as text, e.g.
 * "1.50"; degreeOfPerfection is how complete the profile is, as text.
 */
data class UserInformation(
    val learnTime: String = "",
    val userEnrollNumber: Int = 0,
    val degreeOfPerfection: String = ""
)
