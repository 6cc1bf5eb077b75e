/*
 * Holds one class member's nickname, bio and profile image as a Serializable data class.
 */
package org.soltenex.mobile.model.data.course

import com.huawei.common.business.user.model.ProfileImage
import java.io.Serializable

data class ClazzMember(var nickName: String, var bio: String, var profileImage: ProfileImage):
    Serializable
