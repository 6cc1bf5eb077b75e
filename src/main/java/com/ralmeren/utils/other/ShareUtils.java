/*
 * Builds shareable web URLs from the Config API host and sends shares to other apps. shareToWelink
 * looks for a fixed package among apps that accept ACTION_SEND and posts plain text to it. When
 * the package is absent, it shows a dialog whose confirm button opens a fixed web page. shareMsg
 * sends text, or a bitmap saved to the media store, to a named package and activity, or to the
 * system chooser when the package name is empty. All members are static.
 */
package com.ralmeren.utils.other;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.huawei.common.utils.EmptyHelper;
import com.huawei.common.utils.other.ToastUtils;
import com.ralmeren.baselibrary.R;
import com.ralmeren.constants.Config;
import com.ralmeren.widget.dialog.AlertDialogFragment;

import java.util.List;

public class ShareUtils {

    /**
     * Type codes for shareMsg: TEXT sends plain text, and DRAWABLE (1) sends the bitmap as an
     * image stream. Any other value sends the intent without a MIME type. TEXT is public and not
     * final, so assigning it elsewhere changes which value shareMsg treats as text.
     */
    public static int TEXT = 0;
    private static int DRAWABLE = 1;

    /**
     * Each builder concatenates the API host, a fixed path and the id with no encoding, so ids
     * must already be URL-safe. The source overloads append "?source=" plus the value, which
     * QRResultProcess.getSource reads back.
     */
    public static String getShareCourseUrl(String id) {
        return Config.getInstance().getApiHostURL() + "/portal/courses" + "/" + id + "/about";
    }

    public static String getShareCourseUrl(String id, String source) {
        return Config.getInstance().getApiHostURL() + "/portal/courses" + "/" + id + "/about?source=" + source;
    }

    public static String getShareMicroUrl(String id) {
        return Config.getInstance().getApiHostURL() + "/portal/micro" + "/" + id + "/about";
    }

    public static String getShareMicroUrl(String id, String source) {
        return Config.getInstance().getApiHostURL() + "/portal/micro" + "/" + id + "/about?source=" + source;
    }

    public static String getShareSpocUrl(String id) {
        return Config.getInstance().getApiHostURL() + "/portal/spoc" + "/" + id + "/about";
    }

    public static String getShareExamUrl(String id) {
        return Config.getInstance().getApiHostURL() + "/portal/exam" + "/" + id + "/about";
    }

    public static String getShareSubportalUrl(String id) {
        return Config.getInstance().getApiHostURL() + "/portal/subportal" + "/" + id;
    }

    public static String getShareLivePlayBackUrl(String id) {
        return Config.getInstance().getApiHostURL() + "/portal/lives" + "/" + id + "/about";
    }

    public static String getShareLiveUrl(String id) {
        return Config.getInstance().getApiHostURL() + "/view_live" + "/" + id;
    }

    public static String getShareProgramUrl(String id) {
        return Config.getInstance().getApiHostURL() + "/programs" + "/" + id + "/about";
    }


    /**
     * Builds "course-v1:" + courseId + "+microcourse". QRResultProcess.getCourseIdByClassId cuts
     * the prefix and the last "+" suffix back off, recovering the course id.
     */
    public static String getMicroClassId(String courseId) {
        return "course-v1:" + courseId + "+microcourse";
    }

    private static List<ResolveInfo> getShareApps(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("*/*");
        PackageManager pm = context.getPackageManager();
        return pm.queryIntentActivities(intent, 0);
    }

    public static void shareToWelink(Context context, String subject) {
        Intent share_intent = new Intent(Intent.ACTION_SEND);
        List<ResolveInfo> infoList = getShareApps(context);
        boolean haveShared = false;
        int shareIndex = -1;
        String welinkPackageName = ShareUtils.getWeLinkAppPackageName();
        // With an empty list a toast is shown, and the dialog below also opens because haveShared
        // stays false.
        if (EmptyHelper.isEmpty(infoList)) {
            ToastUtils.toastShort(context, context.getString(R.string.share_no_welink));
        } else {
            // The scan does not stop at a match, so if several activities belong to the package,
            // the last one's index is kept.
            for (int i = 0; i < infoList.size(); i++) {
                if (EmptyHelper.isNotEmptyOrNotNull(infoList.get(i).activityInfo.packageName)
                        && infoList.get(i).activityInfo.packageName.toLowerCase().equalsIgnoreCase(welinkPackageName)) {
                    haveShared = true;
                    shareIndex = i;
                }
            }
        }

        if (haveShared) {
            share_intent.setType("text/plain");
            // Only the package is set, so Android picks the receiving activity within it.
            share_intent.setPackage(infoList.get(shareIndex).activityInfo.packageName);
            share_intent.putExtra(Intent.EXTRA_TEXT, subject);
            context.startActivity(share_intent);
        } else {
            showNoWelinkDialog(context);
        }
    }

    /**
     * context must be a FragmentActivity, because the dialog is shown through its support fragment
     * manager. The confirm button opens a fixed web page in a viewer, and the cancel button does
     * nothing.
     */
    private static void showNoWelinkDialog(Context context) {
        AlertDialogFragment.newInstance("", context.getString(R.string.share_no_welink), context.getString(R.string.sure),
                (dialog, which) -> {
                    Uri uri = Uri.parse("http://apps.example/m/servlet/show?name=OneBadge");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }, context.getString(R.string.cancel), (dialog, which) -> {

                }).show(((FragmentActivity) context).getSupportFragmentManager(), null);
    }

    /**
     * WeChat friends
     */
    public static void shareWeChatFriend(String subject, String content, int type, Bitmap bitmap, Context context) {
        // Targets an explicit package and share activity, so the share opens that app directly
        // rather than a chooser.
        shareMsg("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI",
                context.getString(R.string.wechat), subject, content, type, bitmap, context);
    }

    /**
     * A non-empty package that is not installed shows a "please install" toast and returns. An
     * empty package skips that check and uses the system chooser, titled with subject.
     */
    private static void shareMsg(String packageName, String activityName, String appName, String subject, String content,
                                 int type, Bitmap bitmap, Context context) {
        if (!packageName.isEmpty() && !isAvilible(context, packageName)) {
            Toast.makeText(context, context.getString(R.string.please_install) + appName, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if (type == TEXT) {
            shareIntent.setType("text/plain");
        } else if (type == DRAWABLE) {
            shareIntent.setType("image/*");
            // insertImage writes the bitmap to the shared image store and returns its content URI
            // as text. It returns null when saving fails, and then nothing is shared.
            String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, null, null);
            if (uri == null) {
                return;
            }
            Uri imageUri = Uri.parse(uri);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        }

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        // NEW_TASK lets the share start from a context that is not an Activity.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!packageName.isEmpty()) {
            shareIntent.setComponent(new ComponentName(packageName, activityName));
            context.startActivity(shareIntent);
        } else {
            context.startActivity(Intent.createChooser(shareIntent, subject));
        }
    }

    /**
     * Case-insensitive linear scan over all installed packages.
     */
    private static boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            if (pinfo.get(i).packageName.equalsIgnoreCase(packageName)) {
                return true;
            }
        }
        return false;
    }

    private static String getWeLinkAppPackageName() {
        return "com.huawei.works";
    }
}
