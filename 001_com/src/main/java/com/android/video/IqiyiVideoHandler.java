/*
 * Turns spoken command text into actions on one fixed video package: it launches that app, opens
 * its history screen, or passes a cleaned-up search phrase to it through the IqiyiInterface
 * bridge. searchIqiyi is the central path, and searchActor, search, playNext and playPrevious all
 * lead into it. When no usable package is found, the path falls back to openVideo, which may speak
 * a message and start the app-install service. The package name set in initPackageName, and
 * replaceable through setPackageName, is the reference every lookup compares against. Connecting
 * the bridge blocks the calling thread with repeated 500 ms sleeps.
 */
package com.android.video;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.superuser.AppTypeInfo;
import com.sellator.aispeech.superuser.SharedPrefsCtl;
import com.sellator.aispeech.utils.WordsUtils;
import com.sellator.iqiyilibrary.IqiyiInterface;

public class IqiyiVideoHandler extends VideoController {
    private Context context;
    private String logTag = "IqiyiVideo";

    private String packageName = null;
    /**
     * Version code of the hosting app (context.getPackageName()), not of the video app;
     * searchIqiyi uses it to refuse searches in one version range.
     */
    private int appVersionCode;

    String[] categories = { "电视剧", "电影", "动漫", "综艺", "少儿", "娱乐", "音乐", "旅游",
            "纪录片", "搞笑", "教育", "资讯", "财经", "体育", "军事", "片花", "汽车", "时尚", "母婴", "脱口秀",
            "科技", "最近更新", "动画片" };

    boolean muted = false;
    long seekStep = 1 * 1000;

    public IqiyiVideoHandler(Context context) {
        this.context = context;
        initPackageName();
    }

    /**
     * Returns the stored default video package only when it equals the current packageName and is
     * installed. For example, a stored value that names another package, or the right package
     * after it has been uninstalled, gives null. Callers then fall back to
     * resolveInstalledPackage.
     */
    private String loadDefaultPackage() {
        SharedPrefsCtl spctl = new SharedPrefsCtl("com.sellator.aispeech.setting");
        String defaultPackage = spctl.load(context, "defaultPackageVideo", AppTypeInfo.DEFAULT_PACKAGE_VIDEO);
        if (TextUtils.isEmpty(defaultPackage)) {
            return null;
        }
        if (defaultPackage.equals(this.packageName)) {
            if (BaseUtils.checkPackageInstalled(context, defaultPackage)) {
                return defaultPackage;
            }
        }
        return null;
    }

    private void initPackageName() {
        packageName = "com.gitvvideo.weihaoapk";
        appVersionCode = BaseUtils.getPackageVersionCode(context, context.getPackageName());
    }

    @Override
    public void setDelay(long step) {
        seekStep = step;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public boolean isInstalling() {
        return true;
    }

    @Override
    public void playNext() {
        MyLog.i(logTag, "nextVideo");
        searchActor("下一集");
    }

    @Override
    public void openVideo() {
        MyLog.d(logTag, "openVideo");

        startVideoApp(loadDefaultPackage(), true);
    }

    @Override
    public void playPrevious() {
        MyLog.i(logTag, "preVideo");
        searchActor("上一集");
    }

    /**
     * When requestedPackage matches packageName it is returned without an install check. Otherwise
     * the result is packageName if that package is installed, else null. With requestedPackage
     * null, as startVideoApp passes, the result depends only on whether the package is installed.
     */
    private String resolveInstalledPackage(String requestedPackage) {
        String installed = null;

        if (TextUtils.isEmpty(installed)) {
            if (!TextUtils.isEmpty(requestedPackage) && requestedPackage.equals(this.packageName)) {
                return requestedPackage;
            }

            if (BaseUtils.checkPackageInstalled(context, packageName)) {
                installed = packageName;
            }
        }
        MyLog.d(logTag, "got installed:"+installed);
        return installed;
    }

    @Override
    public long getDelay() {
        return 1000;
    }

    @Override
    public void setTitle(String keyword) {

    }

    @Override
    public boolean isAvailable() {
        if (BaseUtils.checkPackageInstalled(context, packageName)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean searchActor(String command) {
        return searchIqiyi(context, null, command);
    }

    @Override
    public void setNeedDelay(boolean mute) {
        muted = mute;
    }

    @Override
    public boolean search(String packageName, String command) {
        return searchIqiyi(context, packageName, command);
    }

    /**
     * resumeLast is passed on as the promptInstall flag, so false means a missing app is neither
     * announced nor offered for install.
     */
    @Override
    public void setLaunching(boolean resumeLast) {
        MyLog.d(logTag, "openVideo");

        startVideoApp(loadDefaultPackage(), resumeLast);
    }

    /**
     * Tries the launcher intent first and returns once an activity starts. Any exception lands in
     * the catch and falls through to the install prompt, including the one thrown when
     * getLaunchIntentForPackage yields no intent.
     */
    private void startVideoApp(String packageName, boolean promptInstall) {
        if (TextUtils.isEmpty(packageName)) {
            packageName = resolveInstalledPackage(null);
        }

        try {
            if (!TextUtils.isEmpty(packageName)) {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                context.startActivity(intent);
                return;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        if (!promptInstall) return;

        String upgradeUrl = "http://updates.vendor.example/apks/preinstall/com.gitvdemo.video/update.xml";
        if (!TextUtils.isEmpty(upgradeUrl)) {
            WordsUtils.sendAudioTextToSynthesizerService(context, "抱歉，该设备未找到语音版爱奇艺，请根据提示更新安装！");
            // Hosting-app versions above 14026 use the overload that also takes a display label;
            // 14026 and below use the two-argument form.
            if (BaseUtils.getPackageVersionCode(context, context.getPackageName())>14026) {
                BaseUtils.startAppInstallServiceForce(context, upgradeUrl, "下载爱奇艺");
            } else {
                BaseUtils.startAppInstallServiceForce(context, upgradeUrl);
            }
        } else {
            WordsUtils.sendAudioTextToSynthesizerService(context, "抱歉,未找到爱奇艺视频.");
        }

        MyLog.d(logTag, "open video app fail, no video app installed!");
    }

    /**
     * Speaks an "already installed" message when the package is present. Otherwise it plays a
     * bundled prompt audio file and starts the install service, with the same version split as
     * startVideoApp.
     */
    private void promptInstall() {
        if (BaseUtils.checkPackageInstalled(context, packageName)) {
            WordsUtils.sendAudioTextToSynthesizerService(context, "亲，该设备已安装爱奇艺，不需要再次下载安装！");
        } else {
            String upgradeUrl = "http://updates.vendor.example/apks/preinstall/com.gitvdemo.video/update.xml";
            if (!TextUtils.isEmpty(upgradeUrl)) {
                WordsUtils.sendAudioFileToSynthesizerService(context, "vf_download_update_prompt_cn.mp3");
                if (BaseUtils.getPackageVersionCode(context, context.getPackageName())>14026) {
                    BaseUtils.startAppInstallServiceForce(context, upgradeUrl, "下载爱奇艺");
                } else {
                    BaseUtils.startAppInstallServiceForce(context, upgradeUrl);
                }
            }
        }
    }

    /**
     * Checks run in a fixed order and the first match wins: app-name keywords (install or open),
     * phrases VideoUtils accepts as open-app requests, package resolution, history requests, short
     * category requests, the version gate, then a bridge search. A null context or empty command
     * returns false before anything else.
     */
    private boolean searchIqiyi(Context context, String requestedPackage, String command){
        MyLog.d(logTag, "openVideoSearch--");
        if (TextUtils.isEmpty(command) || context == null) {
            return false;
        }

        if (command.contains("爱奇艺") || command.contains("银河奇异果")) {
            if (command.contains("下载") || command.contains("安装")) {
                promptInstall();
            } else {
                openVideo();
            }
            return true;
        }
        if (VideoUtils.canOpenVideoApp(this.context, command)) {
            openVideo();
            return true;
        }

        // A missing package sends the command to openVideo rather than failing, so the user still
        // gets the launch attempt or the install prompt, and the call returns true.
        String packageName = loadDefaultPackage();
        if (TextUtils.isEmpty(packageName)) {
            packageName = resolveInstalledPackage(requestedPackage);
        }

        if (TextUtils.isEmpty(packageName)) {
            openVideo();
            return true;
        }

        // Matches "history" outright, or a watch/play word combined with a record/history word,
        // and opens the app's record-and-favourites activity directly by class name.
        if (command.contains("历史记录")
                || ((command.contains("观看") || command.contains("播放"))
                    && (command.contains("记录") || command.contains("历史")))) {
            Intent intent = new Intent();
            intent.setClassName(packageName, "com.gala.video.app.epg.ui.ucenter.record.RecordFavouriteActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                this.context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        } else if ((command.contains("我要看")||command.contains("我想看")
                    ||command.contains("我要观看")||command.contains("我想观看")
                    ||command.contains("打开"))
                && (command.contains("动画片")||command.contains("电视剧")
                    ||command.contains("纪录片")||command.contains("电影")||command.contains("少儿")||command.contains("动漫"))) {
            command = WordsUtils.deleteSpecialWord(command, "我要看");
            command = WordsUtils.deleteSpecialWord(command, "我想看");
            command = WordsUtils.deleteSpecialWord(command, "我要观看");
            command = WordsUtils.deleteSpecialWord(command, "我想观看");
            command = WordsUtils.deleteSpecialWord(command, "打开");
            // The request phrase is removed first. "我要看电影" becomes "电影", length 2, which is under
            // 4, so the app is just opened. A title left after stripping is 4 or more characters
            // and goes on to the search.
            if (command.length() < 4) {
                openVideo();
                return true;
            }
        }

        // For hosting-app versions 14069 through 14075 a toast is shown and true is returned
        // without searching. 14076 and above, or 14068 and below, continue.
        if (appVersionCode >= 14069 && appVersionCode < 14076) {
            WordsUtils.toastShow(this.context, "兼容问题，请升级语音软件版本!");
            MyLog.d(logTag, "api not compatible, "+appVersionCode);
            return true;
        }

        // Longer request phrases are removed before their shorter forms, so only the title or
        // topic reaches goIqiyi.
        command = WordsUtils.deleteSpecialWord(command, "我要观看");
        command = WordsUtils.deleteSpecialWord(command, "我想观看");
        command = WordsUtils.deleteSpecialWord(command, "我要看");
        command = WordsUtils.deleteSpecialWord(command, "我想看");
        command = WordsUtils.deleteSpecialWord(command, "我要学");
        command = WordsUtils.deleteSpecialWord(command, "我想学");

        // If the bridge is not connected, one connect attempt is made, but only when the app is
        // installed; otherwise the method returns false. The loop then checks up to ten times,
        // sleeping 500 ms after each failed check, so the call can block for about 5.5 seconds.
        try {
            if (!IqiyiInterface.getInstance().isConnect()) {
                if (isAvailable()) {
                    IqiyiInterface.getInstance().checkConnect(this.context, packageName);
                    Thread.sleep(500);
                } else {
                    return false;
                }
            }

            // Retry the connection up to ten times before falling back to opening the app
            for(int i=0; i<10; i++) {
                if (IqiyiInterface.getInstance().isConnect()) {
                    MyLog.d(logTag, "connect successfully");
                    IqiyiInterface.getInstance().goIqiyi(command, "");
                    return true;
                } else {
                    IqiyiInterface.getInstance().checkConnect(this.context, packageName);
                    Thread.sleep(500);
                }
            }

            MyLog.d(logTag, "IqiyiInterface disconnect========");
            // Resets the bridge after the retries run out so the next search starts a fresh
            // connection, then opens the app as the fallback.
            IqiyiInterface.getInstance().resetConnect();

            openVideo();
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }


        return false;
    }

}
