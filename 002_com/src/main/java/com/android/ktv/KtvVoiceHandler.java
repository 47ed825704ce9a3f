/*
 * Turns recognized voice text into karaoke actions. The open* entry points, openHomePage and
 * nextSong all pass text into dispatchVoiceText, which checks the lowercased text against keyword
 * rules in a fixed order and stops at the first match. A match either builds a JSON message of
 * type PAGE_TURNING, SONGS_SEARCH, OPERATION_CONTROL or PAGE_SWITCHING and hands it to
 * sendVoiceResult, or it launches the app, goes to the home screen or speaks a reply. Text that
 * matches no rule is treated as a song search. The name-to-code tables built in the constructor
 * supply the numeric codes, and the openFirstActivity flag set by needsLaunchFirst changes only
 * the next successful send.
 */
package com.android.ktv;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.WordsUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class KtvVoiceHandler extends KtvController {

    private Context context;
    private String logTag = "HayKtv";
    private String ktvPackageName = "com.cxys.imi.ktv";
    /**
     * Set by needsLaunchFirst and cleared by sendVoiceResult after a service start succeeds, so it
     * affects one outgoing message only.
     */
    private boolean openFirstActivity = false;

    private String targetPackage = null;

    /**
     * Entries are "code,name" pairs separated by semicolons; initMaps turns each name into a
     * lookup key whose value is the code string.
     */
    private String pageCommandList = "1,首页/主页;2,全屏显示页;3,取消全屏页;4,已点歌曲;5,已唱歌曲;6,私人歌曲;7,新歌推荐;8,抖音热门;9,免费歌曲;10,抖音精选;11,粤语经典;12,华语精选;13,KTV必点;14,歌手经典;15,华语排行;16,粤语排行;17,新歌排行;18,年度排行;19,月度排行;20,舞曲排行;21,广场舞;22,DJ歌曲;23,抖音热舞;24,民族舞蹈;25,交际舞蹈;26,粤语歌曲;27,闽南歌曲;28,英文歌曲;29,华语歌曲;30,戏曲;31,儿歌;32,合唱歌曲;33,喜庆歌曲;34,生日歌曲;35,革命歌曲";
    /**
     * Codes 1 to 20 are playback and volume operations, and 21 to 36 are the "选择第N首" picks for
     * positions 1 to 16; runFunction uses that split to set its Flag.
     */
    private String funcCommandList = "1,播放;2,暂停;3,原唱;4,伴唱;5,重唱;6,切歌;7,静音;8,取消静音;9,增大音量;10,减小音量;11,音量调到10;12,音量调到20;13,音量调到30;14,音量调到40;15,音量调到50;16,音量调到60;17,音量调到70;18,音量调到80;19,音量调到90;20,音量调到100;21,选择第1首;22,选择第2首;23,选择第3首;24,选择第4首;25,选择第5首;26,选择第6首;27,选择第7首;28,选择第8首;29,选择第9首;30,选择第10首;31,选择第11首;32,选择第12首;33,选择第13首;34,选择第14首;35,选择第15首;36,选择第16首";

    /**
     * Raw maps from name to code string, for example "切歌" to "6"; they are filled once in initMaps
     * and only read afterwards.
     */
    private HashMap pageCodes;
    private HashMap funcCodes;

    /**
     * The stored context is used for launching, for install checks, for speech output and for
     * sending service intents; the open* entry points always pass this context to dispatch.
     */
    public KtvVoiceHandler(Context context) {
        this.context = context;
        initMaps();
    }

    private void initMaps() {
        this.targetPackage = this.ktvPackageName;
        pageCodes = new HashMap();
        funcCodes = new HashMap();
        try {
            // Each list is parsed in its own try block, so a bad entry in the page list does not
            // stop the function list from loading.
            String[] params = pageCommandList.split(";");
            for (int i = 0; i < params.length; i++) {
                String[] commands = params[i].split(",");
                // An entry without a comma throws ArrayIndexOutOfBounds, which ends parsing of
                // that list but keeps the entries already added; a repeated name keeps the later
                // code.
                pageCodes.put(commands[1], commands[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String[] params = funcCommandList.split(";");
            for (int i = 0; i < params.length; i++) {
                String[] commands = params[i].split(",");
                funcCodes.put(commands[1], commands[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void speakInstallStatus() {
        // Checks ktvPackageName, so a call to setPackageName changes which app this reports on.
        boolean isInstalled = BaseUtils.checkPackageInstalled(this.context, this.ktvPackageName);

        if (isInstalled) {
            WordsUtils.sendAudioTextToSynthesizerService(this.context, "亲，该设备已安装K歌软件，不需要再次下载安装！");
        } else {
            WordsUtils.sendAudioTextToSynthesizerService(this.context, "抱歉,该设备未找到语音版K歌软件");
        }
    }

    @Override
    public boolean openHomePage(String command) {
        return openByRawName(command);
    }

    @Override
    public boolean needsLaunchFirst() {
        // Only arms the flag so that the next sendVoiceResult targets the first activity; it
        // always returns false.
        this.openFirstActivity = true;
        return false;
    }

    @Override
    public String getPackageName() {
        return this.ktvPackageName;
    }

    @Override
    public void nextSong() {
        MyLog.i(this.logTag, "nextSong");
        // "下一首" matches the skip rule in dispatchVoiceText, so this ends up sending the "切歌"
        // operation.
        openByRawName("下一首");
    }

    @Override
    public void setCustomLaunch(boolean customLaunch) {}

    @Override
    public void launch() {
        MyLog.d(this.logTag, "open karaoke");
        try {
            PackageManager pm = context.getPackageManager();
            // getLaunchIntentForPackage returns null when the package has no launcher entry or is
            // not installed; addFlags then throws, and the catch speaks the "not added" reply
            // instead.
            Intent intent = pm.getLaunchIntentForPackage(this.ktvPackageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            this.context.startActivity(intent);
            return;
        } catch (Exception e) {
            WordsUtils.sendAudioTextToSynthesizerService(context, "抱歉,该设备未添加语音K歌功能");
            MyLog.d(this.logTag, "open music fail, no music app installed!");
            return;
        }
    }

    @Override
    public void setLaunchTarget(String packageName) {
        // Null or empty names are ignored, so the previous target is kept.
        if(!TextUtils.isEmpty(packageName)) {
            this.targetPackage = packageName;
        }
    }

    @Override
    public void preSong() {
        MyLog.i(this.logTag, "preSong");
    }

    @Override
    public boolean isAppInstalled(String packageName) {
        // Uses ktvPackageName rather than the argument, so the result is the same for every
        // packageName passed in.
        return BaseUtils.checkPackageInstalled(this.context, this.ktvPackageName);
    }

    /**
     * Sends Page -1 with Flag false; nextPage sends 1 with Flag false, and turnToPage sends the
     * spoken number with Flag true, so Page and Flag are the only differences between the three.
     */
    private boolean previousPage(Context context) {
        try {
            MyLog.d(this.logTag, "previous page");

            JSONObject message = new JSONObject();
            message.put("Type", "PAGE_TURNING");

            JSONObject result = new JSONObject();
            result.put("Page", -1);
            result.put("Flag", false);
            message.put("Result", result);

            sendVoiceResult(context, message.toString());
        } catch (Exception e) {
            e.printStackTrace();
            // Returns true on both paths, so callers get no signal when building or sending the
            // message failed.
            return true;
        }
        return true;
    }

    private boolean nextPage(Context context) {
        try {
            MyLog.d(this.logTag, "next page");

            JSONObject message = new JSONObject();
            message.put("Type", "PAGE_TURNING");

            JSONObject result = new JSONObject();
            result.put("Page", 1);
            result.put("Flag", false);
            message.put("Result", result);

            sendVoiceResult(context, message.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return true;
    }

    private boolean turnToPage(Context context, int page) {
        try {
            MyLog.d(this.logTag, "next page");

            JSONObject message = new JSONObject();
            message.put("Type", "PAGE_TURNING");

            JSONObject result = new JSONObject();
            // page comes from chineseToNumber on the digits extracted from the utterance and is
            // passed on without a range check.
            result.put("Page", page);
            result.put("Flag", true);
            message.put("Result", result);

            sendVoiceResult(context, message.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return true;
    }

    /**
     * singer may be an empty string when no singer was found; song is then the user's full
     * extracted phrase.
     */
    private boolean searchSong(Context context, String singer, String song) {
        try {
            MyLog.d(this.logTag, "search singer:" + singer +", song:" + song);

            JSONObject message = new JSONObject();
            message.put("Type", "SONGS_SEARCH");

            JSONObject result = new JSONObject();
            result.put("Singer", singer);
            result.put("Song", song);
            message.put("Result", result);

            MyLog.d(this.logTag, "voiceResult, " + message.toString());
            sendVoiceResult(context, message.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return true;
    }

    private boolean runFunction(Context context, String funcString) {
        try {
            MyLog.d(this.logTag, "fun action:" + funcString);
            // Unknown names give an empty string, and the check below returns false before any
            // conversion or send happens.
            String funcNum = (String) (funcCodes.containsKey(funcString) ? funcCodes.get(funcString) : "");
            if(!funcCodes.containsKey(funcString)) {
                return false;
            }
            int funcCode = BaseUtils.chineseToNumber(funcNum);
            JSONObject message = new JSONObject();
            message.put("Type", "OPERATION_CONTROL");

            JSONObject result = new JSONObject();
            result.put("Funcode", funcCode);
            // Table codes 21 and up are the song-position picks, so only those carry Flag true;
            // playback and volume codes carry false.
            if(funcCode >= 21) {
                result.put("Flag", true);
            } else {
                result.put("Flag", false);
            }
            message.put("Result", result);

            MyLog.d(this.logTag, "voiceResult, " + message.toString());
            sendVoiceResult(context, message.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return true;
    }

    private boolean switchPageByName(Context context, String pageStr) {
        try {
            MyLog.d(this.logTag, "page action:" + pageStr);
            String pageNum = (String) (pageCodes.containsKey(pageStr) ? pageCodes.get(pageStr) : "");
            if(!pageCodes.containsKey(pageStr)) {
                return false;
            }
            int pageCode = BaseUtils.chineseToNumber(pageNum);
            JSONObject message = new JSONObject();
            message.put("Type", "PAGE_SWITCHING");
            // Unlike the other message types, Result here is the bare page code rather than a
            // nested object.
            message.put("Result", pageCode);

            MyLog.d(this.logTag, "voiceResult, " + message.toString());
            sendVoiceResult(context, message.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return true;
    }

    private String findSinger(String song) {
        return KtvTextUtils.findSinger(this.context, song);
    }

    private boolean dispatchVoiceText(Context context, String text) {
        // Empty text or a null context is rejected before any rule runs, and false tells the
        // caller nothing was handled.
        if (TextUtils.isEmpty(text) || context == null) {
            return false;
        }
        // Lowercasing affects only Latin letters, which lets "K歌", "KTV" and English commands like
        // "Skip Song" match the lowercase keywords below.
        String lower = text.toLowerCase();

        // Checked first so that install or download questions about karaoke get a spoken answer
        // instead of reaching the launch or search rules.
        if ((lower.contains("唱歌") || lower.contains("k歌")) && (lower.contains("下载") || lower.contains("安装"))) {
            this.speakInstallStatus();
            return true;
        }
        if (KtvTextUtils.isOpenCommand(lower)) {
            this.launch();
            return true;
        }
        // The "首页" check is limited to fewer than six characters, so longer sentences that mention
        // the home page fall through to other rules.
        if ((lower.contains("首页") && lower.length() < 6) || lower.contains("点歌界面")
                || lower.contains("点歌页面") || lower.contains("点歌台")) {
            this.launch();
            return true;
        }
        // Exit words combined with app or karaoke words return to the launcher through
        // BaseUtils.baseLaunchHome rather than sending a message.
        if (((lower.contains("退出") || lower.contains("结束") || lower.contains("关闭")) && (lower.contains("应用")
                || lower.contains("软件") || (lower.contains("k歌") || lower.contains("唱歌"))))) {
            BaseUtils.baseLaunchHome(context);
            return true;
        }

        // "抖音热门" is excluded because "抖音热门歌曲" also contains "热门歌曲"; without that exclusion it
        // would open the new-song chart instead of its own page further down.
        if (!lower.contains("抖音热门") && (lower.contains("热门歌曲") || lower.contains("热门榜") || lower.contains("热门歌") || lower.contains("最热歌")
                || lower.contains("常唱歌") || lower.contains("常点歌") || lower.contains("常唱榜")
                || lower.contains("常点榜") || lower.contains("热门点唱") || lower.contains("热门点歌") || lower.contains("最热榜"))) {
            this.switchPageByName(context, "新歌排行");
            return true;
        }
        if (lower.contains("新歌速递") || lower.contains("新歌榜") || lower.contains("最新发布")
                || lower.contains("最近新歌") || lower.contains("新歌推荐") || lower.contains("最新歌")) {
            this.switchPageByName(context, "新歌推荐");
            return true;
        }
        // Popularity phrases above also go to the "新歌排行" page, so two rules share one destination.
        if (lower.contains("新歌排名") || lower.contains("新歌排行") || lower.contains("新歌飙升")) {
            this.switchPageByName(context, "新歌排行");
            return true;
        }
        // English commands are matched exactly or as "skip…song", so a plain "next" counts but a
        // longer English sentence containing "next" does not.
        if (lower.contains("下一首") || lower.contains("切歌") || lower.contains("不要这首歌")
                || lower.contains("跳过这首歌") || lower.contains("不唱这首歌") || lower.contains("下一曲")
                || lower.contains("下一个") || lower.equals("skip song") || lower.equals("skip") || lower.equals("next")
                || lower.equals("next song") || (lower.startsWith("skip") && lower.contains("song"))) {
            this.runFunction(context, "切歌");
            return true;
        }
        // The "停止唱" form needs fewer than six characters, which keeps longer sentences that start
        // with stop words from pausing playback.
        if ((lower.contains("暂停") || lower.contains("停止播放") || lower.contains("停止k歌")
                || (lower.contains("停止唱") && lower.length() < 6)) || lower.equals("pause") || lower.equals("stop")
                || (lower.startsWith("pause") && lower.contains("song"))) {
            this.runFunction(context, "暂停");
            return true;
        }
        // By operator precedence the Chinese replay words count only when the text has fewer than
        // eight characters and lacks "我想唱" or "我要唱", while "replay" and "replay…song" match at any
        // length. For example, "重唱" (2 chars) matches, but "我想唱重来一遍" is left for search.
        if (((lower.contains("重唱") || lower.contains("重听") || (lower.contains("重新播放") || lower.contains("重新唱"))) || (lower.contains("重新来") || lower.contains("重来一遍") || lower.contains("再唱一") || (lower.contains("再来一") || lower.contains("重来一")) || lower.contains("再听一"))) && (!lower.contains("我想唱") && !lower.contains("我要唱") && lower.length() < 8) || lower.equals("replay") || (lower.startsWith("replay") && lower.contains("song"))) {
            this.runFunction(context, "重唱");
            return true;
        }
        // Defaults to original vocals and switches to accompaniment only for off or cancel words
        // without any on word: "关闭原唱" and "取消原唱" send 伴唱, while "打开原唱" contains 开 and sends 原唱.
        if (lower.contains("原唱") || lower.contains("原音") || lower.contains("原声")) {
            String action = "原唱";
            if (!lower.contains("开") && !lower.contains("启用") && !lower.contains("开启")
                    && (lower.contains("关") || lower.contains("消"))) {
                action = "伴唱";
            }
            this.runFunction(context, action);
            return true;
        }
        // Any English "original" phrase that also contains "off" selects accompaniment.
        if (lower.contains("original vocals") || lower.contains("original track") || lower.contains("artist vocals")) {
            String action = "原唱";
            if (lower.contains("off")) {
                action = "伴唱";
            }
            this.runFunction(context, action);
            return true;
        }
        // The mirror of the original-vocals rule, but only "关" flips it, so "取消伴奏" still sends 伴唱.
        if (lower.contains("伴唱") || lower.contains("伴奏") || lower.contains("伴音")) {
            String action = "伴唱";
            if (!lower.contains("开") && !lower.contains("启用") && !lower.contains("开启") && lower.contains("关")) {
                action = "原唱";
            }
            this.runFunction(context, action);
            return true;
        }
        // The default is flipped at once unless "off" is present, so "backing track on" sends 伴唱
        // and "backing track off" sends 原唱.
        if (lower.contains("backing vocals") || lower.contains("backing track")) {
            String action = "原唱";
            if (!lower.contains("off")) {
                action = "伴唱";
            }
            this.runFunction(context, action);
            return true;
        }
        // Must come before the plain fullscreen rule, because every exit phrase also contains
        // "全屏".
        if (lower.contains("全屏") && (lower.contains("退出") || lower.contains("取消") || lower.contains("关闭"))) {
            this.switchPageByName(context, "取消全屏页");
            return true;
        }
        if (lower.contains("全屏")) {
            this.switchPageByName(context, "全屏显示页");
            return true;
        }
        // Page turning keywords are checked after the vocal and fullscreen rules, so a sentence
        // containing both kinds is handled by the earlier rule.
        if (lower.contains("上一页") || lower.contains("前一页") || lower.contains("前面一页")) {
            this.previousPage(context);
            return true;
        }
        if (lower.contains("下一页") || lower.contains("后一页") || lower.contains("后面一页")) {
            this.nextPage(context);
            return true;
        }
        // Seeking by time is not supported
        if ((lower.contains("快进") || lower.contains("快退") || lower.contains("倒退") || lower.contains("后退") || lower.contains("前进") || lower.contains("向前")) && (lower.contains("分") || lower.contains("秒") || lower.contains("小时"))) {
            // Time-based seeking gets a spoken refusal and returns true, so the phrase is never
            // treated as a song search.
            WordsUtils.sendAudioTextToSynthesizerService(context, "抱歉,当前页面不支持");
            return true;
        }
        // These three branches form an if-else chain: if the text has "第" and ends in "页" but no
        // number can be extracted, it skips everything below, including the play and category
        // rules, and goes straight to song search.
        if (lower.contains("第") && lower.endsWith("页")) {
            String pageNumStr = BaseUtils.getChineseNumberString(lower);
            if (!TextUtils.isEmpty(pageNumStr)) {
                int pageNum = BaseUtils.chineseToNumber(pageNumStr);
                this.turnToPage(context, pageNum);
                return true;
            }
        } else if (lower.contains("第") && lower.contains("首")) {
            String songNumStr = BaseUtils.getChineseNumberString(lower);
            if (!TextUtils.isEmpty(songNumStr)) {
                int songNum = BaseUtils.chineseToNumber(songNumStr);
                // The number is turned back into digits to build a table key such as "选择第3首". Only
                // 1 to 16 exist, so for 20 runFunction returns false and nothing is sent, yet this
                // still returns true.
                this.runFunction(context, "选择第" + songNum + "首");
                return true;
            }
        } else if (lower.contains("第") && lower.contains("个")) {
            String songNumStr = BaseUtils.getChineseNumberString(lower);
            if (!TextUtils.isEmpty(songNumStr)) {
                int songNum = BaseUtils.chineseToNumber(songNumStr);
                this.runFunction(context, "选择第" + songNum + "首");
                return true;
            }
        } else {
            // Play is only reached when the text has no "第…页/首/个" form, and Chinese play words
            // count only under six characters, so "播放第三首" selects a song instead.
            if (((lower.contains("播放") || lower.contains("继续k歌") || lower.contains("继续唱")) && lower.length() < 6) || (lower.equals("play") || lower.equals("resume")) || (lower.startsWith("play") && lower.contains("song"))) {
                this.runFunction(context, "播放");
                return true;
            }
            // Favorites and collection requests get a spoken refusal and return true, so they
            // never become song searches.
            if ((lower.contains("我的收藏") || lower.contains("收藏的歌曲") || lower.contains("我的歌单")) || lower.contains("我的最爱") || lower.contains("收藏列表") || lower.contains("收藏歌单")) {
                WordsUtils.sendAudioTextToSynthesizerService(context, "抱歉, 暂不支持该指令");
                return true;
            }
            if ((lower.contains("收藏这首歌") || lower.contains("收藏本首歌"))) {
                WordsUtils.sendAudioTextToSynthesizerService(context, "抱歉, 暂不支持该指令");
                return true;
            }

            // Each category rule passes a name that appears in pageCommandList, so
            // switchPageByName always finds a code for these.
            if (lower.contains("已点歌曲")) {
                this.switchPageByName(context, "已点歌曲");
                return true;
            }

            if (lower.contains("已唱歌曲")) {
                this.switchPageByName(context, "已唱歌曲");
                return true;
            }

            if (lower.contains("私人歌曲")) {
                this.switchPageByName(context, "私人歌曲");
                return true;
            }

            if (lower.contains("抖音热门")) {
                this.switchPageByName(context, "抖音热门");
                return true;
            }

            if (lower.contains("免费歌曲")) {
                this.switchPageByName(context, "免费歌曲");
                return true;
            }

            if (lower.contains("抖音精选")) {
                this.switchPageByName(context, "抖音精选");
                return true;
            }

            if (lower.contains("粤语经典")) {
                this.switchPageByName(context, "粤语经典");
                return true;
            }

            if (lower.contains("华语精选")) {
                this.switchPageByName(context, "华语精选");
                return true;
            }

            // Spaced forms such as "k t v" are accepted, which covers recognizers that split Latin
            // letters.
            if (lower.contains("ktv必点") || lower.contains("k t v必点")) {
                this.switchPageByName(context, "KTV必点");
                return true;
            }

            if (lower.contains("歌手经典")) {
                this.switchPageByName(context, "歌手经典");
                return true;
            }

            if (lower.contains("华语排行")) {
                this.switchPageByName(context, "华语排行");
                return true;
            }

            if (lower.contains("粤语排行")) {
                this.switchPageByName(context, "粤语排行");
                return true;
            }

            if (lower.contains("年度排行")) {
                this.switchPageByName(context, "年度排行");
                return true;
            }

            if (lower.contains("月度排行")) {
                this.switchPageByName(context, "月度排行");
                return true;
            }

            if (lower.contains("舞曲排行")) {
                this.switchPageByName(context, "舞曲排行");
                return true;
            }

            if (lower.contains("广场舞")) {
                this.switchPageByName(context, "广场舞");
                return true;
            }

            if (lower.contains("dj歌曲") || lower.contains("d j歌曲")) {
                this.switchPageByName(context, "DJ歌曲");
                return true;
            }

            // From here the rules use endsWith, so the category must end the sentence: "打开儿歌"
            // opens the page, while "儿歌大全" falls through to song search.
            if (lower.endsWith("抖音热舞")) {
                this.switchPageByName(context, "抖音热舞");
                return true;
            }

            if (lower.endsWith("民族舞蹈")) {
                this.switchPageByName(context, "民族舞蹈");
                return true;
            }

            if (lower.endsWith("交际舞蹈")) {
                this.switchPageByName(context, "交际舞蹈");
                return true;
            }

            if (lower.endsWith("粤语歌曲")) {
                this.switchPageByName(context, "粤语歌曲");
                return true;
            }

            if (lower.endsWith("闽南歌曲")) {
                this.switchPageByName(context, "闽南歌曲");
                return true;
            }

            if (lower.endsWith("英文歌曲")) {
                this.switchPageByName(context, "英文歌曲");
                return true;
            }

            if (lower.endsWith("华语歌曲")) {
                this.switchPageByName(context, "华语歌曲");
                return true;
            }

            if (lower.endsWith("戏曲")) {
                this.switchPageByName(context, "戏曲");
                return true;
            }

            if (lower.endsWith("儿歌")) {
                this.switchPageByName(context, "儿歌");
                return true;
            }

            if (lower.endsWith("合唱歌曲")) {
                this.switchPageByName(context, "合唱歌曲");
                return true;
            }

            if (lower.endsWith("喜庆歌曲")) {
                this.switchPageByName(context, "喜庆歌曲");
                return true;
            }

            if (lower.endsWith("生日歌曲")) {
                this.switchPageByName(context, "生日歌曲");
                return true;
            }

            if (lower.endsWith("革命歌曲")) {
                this.switchPageByName(context, "革命歌曲");
                return true;
            }
        }

        // Everything unmatched becomes a search, and if KtvTextUtils extracts no song text the
        // utterance is reported as unhandled.
        String search = KtvTextUtils.extractSongText(lower);
        if (TextUtils.isEmpty(search)) {
            return false;
        }
        String singer = "";
        String userphrase;
        try {
            // A phrase ending in "的歌" names a singer rather than a song. The suffix and a leading
            // "唱" or "听" are trimmed with the WordsUtils helpers, the result becomes both singer
            // and search, and userphrase is cleared.
            if (search.endsWith("的歌")) {
                singer = WordsUtils.deleteEndWords(search, "的歌");
                singer = WordsUtils.deleteStartWords(singer, "唱");
                singer = WordsUtils.deleteStartWords(singer, "听");
                userphrase = "";
                search = singer;
            } else {
                userphrase = search;
            }
        } catch (Exception e) {
            e.printStackTrace();
            userphrase = search;
        }
        String songName = WordsUtils.deleteEndWords(search, "的歌");
        // Nothing left after removing "的歌" means there is no usable name, so the text is reported
        // as unhandled.
        if (TextUtils.isEmpty(songName)) {
            return false;
        }
        if (TextUtils.isEmpty(singer)) {
            // 自己判断歌手
            singer = this.findSinger(songName);
        }
        if (!TextUtils.isEmpty(singer)) {
            // Removes the singer and anything before it, first in the "singer的" form and then the
            // bare name, so only the title part remains as the song.
            songName = WordsUtils.deleteSpecialWordAndBefore(songName, singer + "的");
            songName = WordsUtils.deleteSpecialWordAndBefore(songName, singer);
        } else {
            // With no singer known, the untrimmed extracted phrase is sent as the song name.
            songName = userphrase;
        }

        this.searchSong(context, singer, songName);
        return true;
    }

    /**
     * Every command leaves through this method as a service intent to com.sellator.TVManager,
     * carrying the JSON in the "voiceResult" bundle extra. The result is true only when the
     * service start call itself does not throw.
     */
    private boolean sendVoiceResult(Context context, String voiceResult) {
        Intent intent = new Intent();
        try {
            intent.setPackage("com.sellator.TVManager");
            intent.setAction("com.sellator.TVManager.IRemoteService");
            intent.putExtra("packageName", this.ktvPackageName);
            Bundle bundle = new Bundle();
            bundle.putString("voiceResult", voiceResult);
            // Set to 5 here and then set again in the branch below, which decides the value
            // actually sent.
            intent.putExtra("intentType", 5);

            // putExtras merges the bundle, so "voiceResult" sits beside the other extras on the
            // same intent.
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The armed flag sends the first-activity class name with intentType 0 instead of the
            // result action with intentType 5.
            if(this.openFirstActivity) {
                intent.putExtra("className", "com.cxys.ktv.view.InitFirstActivity");
                intent.putExtra("intentType", 0);
            } else {
                intent.putExtra("actionName", "com.hay.ktv.voice.result");
                intent.putExtra("intentType", 5);
            }

            // Android O and later require startForegroundService for starting a service from the
            // background; earlier versions use startService.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
            // Cleared only after a successful start; if starting throws, the flag stays set and
            // applies to the next message.
            this.openFirstActivity = false;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public long getLaunchDelay() {
        return 0;
    }

    @Override
    public void setPackageName(String packageName) {
        // The new name is used by launch, by the install checks and by the "packageName" extra of
        // every later message.
        this.ktvPackageName = packageName;
        if(TextUtils.isEmpty(targetPackage)) {
            targetPackage = this.ktvPackageName;
        }
    }

    @Override
    public boolean openByRawName(String text) {
        // openByRawName, openBySingerName and openBySongName all do the same thing, so the kind of
        // call has no effect on how the text is read.
        return this.dispatchVoiceText( this.context, text );
    }

    @Override
    public boolean openBySingerName(String text) {
        return this.dispatchVoiceText( this.context, text );
    }

    @Override
    public boolean openBySongName(String text) {
        return this.dispatchVoiceText( this.context, text );
    }
}
