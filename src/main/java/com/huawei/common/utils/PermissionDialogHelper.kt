/*
 * Shows and dismisses two confirmation dialogs through a FragmentManager. One is for a refused
 * permission, and the other points the user to settings with the permission name in its message.
 * Each dialog is tracked only by its fixed tag, so show and dismiss must be given the same
 * FragmentManager. Showing returns early if a dialog with that tag is already present, which keeps
 * repeated calls from stacking dialogs. Dismissing does nothing when no dialog is found.
 */
package com.huawei.common.utils

import android.content.Context
import android.content.DialogInterface

import androidx.fragment.app.FragmentManager

import com.huawei.common.base.R
import com.huawei.common.widget.dialog.CenterAlertDialogFragment

object PermissionDialogHelper {
    /**
     * Fragment tags used to find a dialog that is already shown; the two differ so each dialog is
     * tracked separately.
     */
    private const val RATIONALE_TAG = "permission_dialog"
    private const val SETTING_TAG = "permission_setting_dialog"

    fun showPermissionRationaleDialog(
        fm: FragmentManager,
        context: Context,
        positionClick: DialogInterface.OnClickListener? = null,
        negativeClick: DialogInterface.OnClickListener? = null
    ) {
        (fm.findFragmentByTag(RATIONALE_TAG) as? CenterAlertDialogFragment)
                ?.run {
                    return
                }

        val message =
                context.getString(R.string.permission_refuse)
        val fragment = CenterAlertDialogFragment.newInstance(message,
                context.getString(R.string.prompt),
                context.getString(R.string.permission_allow),
                context.getString(R.string.cancel_and_exit))
        // Either listener may be null, which is its default.
        fragment.positionClick = positionClick
        fragment.negativeClick = negativeClick
        // Tagged with RATIONALE_TAG so the check above and dismissPermissionRationDialog can find
        // it.
        fragment.showAllowingStateLoss(fm, RATIONALE_TAG)
    }

    fun dismissPermissionRationDialog(fm: FragmentManager) {
        (fm.findFragmentByTag(RATIONALE_TAG) as? CenterAlertDialogFragment)?.run {
            dismiss()
        }
    }

    fun showPermissionSettingDialog(
        fm: FragmentManager,
        context: Context,
        positionClick: DialogInterface.OnClickListener? = null,
        negativeClick: DialogInterface.OnClickListener? = null,
        perm: String
    ) {
        (fm.findFragmentByTag(SETTING_TAG) as? CenterAlertDialogFragment)?.run {
            return
        }
        val message = context.getString(R.string.permission_go_setting, perm)
        val fragment = CenterAlertDialogFragment.newInstance(message,
                context.getString(R.string.prompt),
                context.getString(R.string.permission_go_setting2),
                context.getString(R.string.cancel_and_exit))
        fragment.positionClick = positionClick
        fragment.negativeClick = negativeClick
        fragment.showAllowingStateLoss(fm, SETTING_TAG)
    }

    fun dismissPermissionSettingDialog(fm: FragmentManager) {
        (fm.findFragmentByTag(SETTING_TAG) as? CenterAlertDialogFragment)?.run {
            dismiss()
        }
    }
}
