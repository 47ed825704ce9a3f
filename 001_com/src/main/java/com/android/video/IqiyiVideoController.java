/*
 * Routes recognised speech to one tablet video app, identified by the package name set in the
 * constructor. searchActor and search both go through dispatchCommand. It either opens the app,
 * speaks a notice that the app is already installed, or sends a search deep link that names the
 * app's package. Launching goes through launchApp, which starts the package's launch intent and,
 * when that fails, can give a spoken notice. The context and packageName fields are shared by
 * every path, so both must be set before any command arrives.
 */
package com.android.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.WordsUtils;

public class IqiyiVideoController extends VideoController {

    private String logTag = "IqiyiPad";
    private Context context = null;
    private String packageName = null;

    boolean enabled = false;

    public IqiyiVideoController(Context context)
    {
        this.context = context;
        initPackageName();
    }

    private void initPackageName() {
        packageName = "com.qiyi.video.pad";
    }

    /**
     * When the app is present, the user only hears a spoken notice. Because updateUrl is always
     * empty, the download prompt and install-service steps after it are not reached.
     */
    private void promptAlreadyInstalled() {
        if(BaseUtils.checkPackageInstalled(context, packageName)) {
            WordsUtils.sendAudioTextToSynthesizerService(context, "亲，该设备已安装爱奇艺，不需要再次下载安装！");
            return;
        }
        String updateUrl = "";
        if(TextUtils.isEmpty(updateUrl)) {
            return;
        }
        WordsUtils.sendAudioFileToSynthesizerService(context, "vf_download_update_prompt_cn.mp3");
        if(BaseUtils.getPackageVersionCode(context, context.getPackageName()) > 14026) {
            BaseUtils.startAppInstallServiceForce(context, "", "下载爱奇艺");
        } else {
            BaseUtils.startAppInstallServiceForce(context, "");
        }
    }

    /**
     * Step size in milliseconds, one second by default; in this class it is only stored by
     * setDelay and returned by getDelay.
     */
    long seekStepMs = 1 * 1000;
    @Override
    public void setDelay(long seekStepMs) {
        this.seekStepMs = seekStepMs;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public void setPackageName(String packageName) {
        if(TextUtils.isEmpty(this.packageName)) {
            MyLog.d(logTag, "setPackageName error, null");
            return;
        }

        this.packageName = packageName;
    }

    @Override
    public boolean isInstalling() {
        return false;
    }

    @Override
    public void playNext()
    {
        MyLog.i(logTag, "nextVideo");
    }

    @Override
    public void openVideo()
    {
        MyLog.d(logTag, "openVideo");
        launchApp(packageName, true);
    }

    @Override
    public void playPrevious()
    {
        MyLog.i(logTag,"preVideo");
    }

    /**
     * Returns the argument when it equals the configured package; otherwise returns the configured
     * package if it is installed, else null. launchApp calls this only with an empty name, so
     * there the installed check decides the result.
     */
    private String findInstalledPackage(String packageName) {
        if(!TextUtils.isEmpty(packageName) && packageName.equals(this.packageName)) {
            return packageName;
        }
        String pkg = null;

        if(TextUtils.isEmpty(pkg)) {
            if(BaseUtils.checkPackageInstalled(context, this.packageName)) {
                pkg = this.packageName;
            }
        }
        MyLog.d(logTag, "got installed:" + pkg);
        return pkg;
    }

    @Override
    public long getDelay() {
        return seekStepMs;
    }

    @Override
    public void setTitle(String videoName)
    {
    }

    @Override
    public boolean searchActor(String question)
    {
        // The null pkg makes no difference, because dispatchCommand always targets the configured
        // packageName.
        return dispatchCommand(context, null, question);
    }

    @Override
    public boolean search(String videoPackageName, String question)
    {
        return dispatchCommand(context, videoPackageName, question);
    }

    @Override
    public void setLaunching(boolean prompt) {
        MyLog.d(logTag, "openVideo");
        // Takes the same path as openVideo, but the caller chooses whether a launch failure is
        // announced.
        launchApp(packageName, prompt);
    }

    @Override
    public void setNeedDelay(boolean enable) {
        enabled = enable;
    }

    @Override
    public boolean isAvailable() {
        if(BaseUtils.checkPackageInstalled(context, packageName)) {
            return true;
        } else {
            return false;
        }
    }

    private void launchApp(String packageName, boolean prompt)
    {
        if(TextUtils.isEmpty(packageName)) {
            // An empty name is replaced by the configured package, or by null when that package is
            // not installed, which then skips the launch.
            packageName = findInstalledPackage(packageName);
        }
        try {
            if(!TextUtils.isEmpty(packageName)) {
                // getLaunchIntentForPackage returns null when the package is missing or has no
                // launcher activity; the addFlags call then throws, the catch absorbs it, and
                // control falls to the failure handling below.
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                // FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity, as with
                // a service or application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Silent callers such as setLaunching(false) get no spoken feedback on failure.
        if(!prompt) {
            return;
        }
        // A literal empty string makes this condition false, so a failed launch with prompt set
        // speaks only the short not-found notice in the else branch.
        if(!TextUtils.isEmpty("")) {
            WordsUtils.sendAudioTextToSynthesizerService(context, "抱歉，该设备未找到语音版爱奇艺，请根据提示更新安装！");

            if(BaseUtils.getPackageVersionCode(context, context.getPackageName()) > 14026) {
                BaseUtils.startAppInstallServiceForce(context, "", "下载爱奇艺");
            } else {
                BaseUtils.startAppInstallServiceForce(context, "");
            }
        } else {
            WordsUtils.sendAudioTextToSynthesizerService(context, "抱歉,未找到爱奇艺视频.");
        }
        MyLog.d(logTag, "open video app fail, no video app installed!");
    }

    private boolean dispatchCommand(Context context, String pkg, String question) {
        MyLog.d(logTag, "openVideoSearch--");
        // An empty question or a missing context is rejected before any matching, and the method
        // returns false.
        if(TextUtils.isEmpty(question) || context == null) {
            return false;
        }

        // A question that names the app by either of its two names always ends here with true: a
        // download or install word leads to the installed notice, and anything else opens the app.
        if(question.contains("爱奇艺") || question.contains("银河奇异果")) {
            if(question.contains("下载") || question.contains("安装")) {
                promptAlreadyInstalled();
            } else {
                openVideo();
            }
            return true;
        }

        // When VideoUtils accepts the question as a request for this package, the app is simply
        // opened and no search is sent.
        if(VideoUtils.isVideoAppAllowed(this.context, question, packageName)) {
            openVideo();
            return true;
        }

        String keyword = WordsUtils.deleteSpecialWord(question, "我要观看");
        keyword = WordsUtils.deleteSpecialWord(keyword, "我想观看");
        keyword = WordsUtils.deleteSpecialWord(keyword, "我要看");
        keyword = WordsUtils.deleteSpecialWord(keyword, "我想看");
        keyword = WordsUtils.deleteSpecialWord(keyword, "我要学");
        keyword = WordsUtils.deleteSpecialWord(keyword, "我想学");

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage(packageName);
            // The keyword is concatenated unencoded into the search URI's query string. If no
            // activity in the package handles it, startActivity throws ActivityNotFoundException,
            // which is caught and turned into false.
            intent.setData(Uri.parse("iqiyi://mobile/search?keyword=" + keyword));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
