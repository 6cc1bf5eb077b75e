/*
 * Specialises the base view model to hold NumberBean values and adds nothing else.
 */
package org.soltenex.mobile.view.business.main.myenrolling.model

import com.huawei.common.base.BaseViewModel

class NumberViewModel : BaseViewModel<NumberBean>()
