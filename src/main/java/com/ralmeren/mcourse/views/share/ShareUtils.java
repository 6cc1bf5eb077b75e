/*
 * Static helpers that hand text or an image to another installed app through ACTION_SEND intents.
 * shareToWelink looks for the package from getWeLinkAppPackageName among the activities that
 * accept ACTION_SEND for any type. If it is there, shareToWelink sends plain text to it; if not,
 * it shows a dialog that links to a download page. shareWeChatFriend goes through shareMsg, which
 * checks installation with isAvilible and can store a bitmap in the media store. shareMsg then
 * starts either a fixed component or the system chooser. Context must be a FragmentActivity
 * whenever the dialog is reached.
 */
package com.ralmeren.mcourse.views.share;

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
import com.ralmeren.mcourse.R;
import com.ralmeren.widget.dialog.AlertDialogFragment;

import java.util.List;

public class ShareUtils {
    /**
     * Passing this as imgOrText makes shareMsg share a bitmap, while TEXT (0) shares plain text
     * only.
     */
    private static int DRAWABLE = 1;
    public static int TEXT = 0;

    /**
     * 得到可用的应用列表
     *
     * @param context 上下文
     * @return 应用集合
     */
    private static List<ResolveInfo> getShareApps(Context context) {
        List<ResolveInfo> mApps;
        // Using the default category with every MIME type lists all activities that can receive
        // any shared content, so the target is found whatever types it declares.
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("*/*"); // 此处可发送多种文件
        PackageManager pManager = context.getPackageManager();
        mApps = pManager.queryIntentActivities(intent, 0);
        return mApps;
    }

    static void shareToWelink(Context context, String subject) {
        List<ResolveInfo> mApps;
        Intent intent = new Intent(Intent.ACTION_SEND);
        // 获取系统分享列表
        mApps = getShareApps(context);
        boolean welinkIsExist = false;
        int index = 0;
        String welinkPackageName = getWeLinkAppPackageName();
        // With no matching activities a toast is shown, and because welinkIsExist stays false the
        // dialog below is shown as well.
        if (EmptyHelper.isEmpty(mApps)) {
            ToastUtils.toastShort(context, context.getString(R.string.share_no_welink));
        } else {
            // The scan covers all entries and compares without regard to case, so if several
            // activities belong to the target package, index ends on the last match.
            for (int i = 0; i < mApps.size(); i++) {
                if (EmptyHelper.isNotEmptyOrNotNull(mApps.get(i).activityInfo.packageName)) {
                    if (mApps.get(i).activityInfo.packageName.toLowerCase().equalsIgnoreCase(welinkPackageName)) {
                        index = i;
                        welinkIsExist = true;
                    }
                }
            }
        }
        if (welinkIsExist) {
            intent.setType("text/plain"); // 纯文本
            // setPackage limits delivery to that package and still lets the system choose which of
            // its activities handles text/plain.
            intent.setPackage(mApps.get(index).activityInfo.packageName);
            intent.putExtra(Intent.EXTRA_TEXT, subject);
            context.startActivity(intent);
        } else {
            showNoWelinkDialog(context);
        }
    }

    /**
     * The cast to FragmentActivity throws ClassCastException for any other Context. The positive
     * button opens the download page with ACTION_VIEW, and the negative one only closes the
     * dialog.
     */
    private static void showNoWelinkDialog(Context context) {
        AlertDialogFragment.newInstance("",
                context.getString(R.string.share_no_welink),
                context.getString(R.string.sure),
                (dialogInterface, i) -> {
                    // 前往WeLink的下载页面
                    Uri uri = Uri.parse("http://portal.example/m/servlet/show?name=OneBadge");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                },
                context.getString(R.string.cancel),
                (dialogInterface, i) -> { })
                .show(((FragmentActivity) context).getSupportFragmentManager(), null);
    }

    static void shareWeChatFriend(String subject, String text, int type, Bitmap bitmap, Context context) {
        shareMsg("com.tencent.mm",
                "com.tencent.mm.ui.tools.ShareImgUI",
                context.getString(R.string.wechat),
                subject, text, type,
                bitmap,
                context);
    }

    /**
     * 分享到第三方应用
     *
     * @param msgTitle      消息标题
     */
    private static void shareMsg(String packageName, String className,
                                 String appName, String msgTitle, String msgText,
                                 int imgOrText, Bitmap bitmap, Context context) {
        // An empty packageName skips the installation check and later goes to the chooser. A named
        // app that is not installed gets a toast and nothing is sent.
        if (!packageName.isEmpty() && !isAvilible(context, packageName)) {
            Toast.makeText(context, context.getString(R.string.please_install) + appName,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (imgOrText == TEXT) {
            intent.setType("text/plain"); // 纯文本
        } else if (imgOrText == DRAWABLE) {
            intent.setType("image/*"); // 分享图片
            // insertImage writes the bitmap into the shared image store and returns its content
            // URI as a string. It returns null on failure, and then sharing stops without any
            // message.
            String path = MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    bitmap, null, null);
            if (path == null) {
                return;
            }
            Uri uri = Uri.parse(path);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
        intent.putExtra(Intent.EXTRA_TEXT, msgText);
        // NEW_TASK allows the share to start even when context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 判断是否选择分享途径
        if (!packageName.isEmpty()) {
            // An explicit component targets one activity directly, and startActivity throws
            // ActivityNotFoundException if that activity does not exist in the installed app.
            intent.setComponent(new ComponentName(packageName, className));
            context.startActivity(intent);
        } else {
            context.startActivity(Intent.createChooser(intent, msgTitle));
        }
    }

    /**
     * 判断app是否已经安装
     *
     * @param context 上下文
     * @return true 可用 ; false 不可用
     */
    private static boolean isAvilible(Context context, String packageName) {
        //获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        //获取所有已安装程序的包信息
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            // Every installed package is compared without regard to case, and an empty package
            // list gives false.
            if (pinfo.get(i).packageName.equalsIgnoreCase(packageName))
                return true;
        }
        return false;
    }

    /**
     * 获取WeLink包名;
     *
     * @return 包名
     */
    private static String getWeLinkAppPackageName() {
        return "com.huawei.works";
    }
}
