/*
 * A BaseViewModel typed to MsgNumberBean that adds no members.
 */
package org.soltenex.mobile.view.business.personalcenter.message.model

import com.huawei.common.base.BaseViewModel

class MsgNumberViewModel : BaseViewModel<MsgNumberBean>() {

}
