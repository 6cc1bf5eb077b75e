/*
 * Declares two callbacks an implementer receives when it is shown or hidden.
 */
package org.soltenex.mobile.view.business.live.contract

interface IMediaControl {

    fun onShow()

    fun onHidden()
}
