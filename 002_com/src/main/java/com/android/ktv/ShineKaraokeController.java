/*
 * Turns recognised speech text into commands for a karaoke app, each sent as an ACTION_VIEW intent
 * whose custom-scheme URI carries a JSON-style CMD query naming the action and its arguments.
 * Every public text entry point (openByRawName, openBySingerName, openBySongName, openHomePage,
 * nextSong) hands the text to handleSpeechCommand. That method runs one ordered chain of keyword
 * tests, so an earlier branch wins over a later one. Text that matches none goes through
 * KtvTextUtils.extractSongText, then the page, category and genre matchers, and finally a
 * singer/song search. The Context is fixed at construction, while packageName, which every intent
 * is addressed to, can be replaced through setPackageName.
 */
package com.android.ktv;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.WordsUtils;

public class ShineKaraokeController extends KtvController {
    /**
     * Tag passed to every MyLog call in this controller.
     */
    private String logTag = "ShineKtv";
    private Context context = null;
    private String customPackageName;
    /**
     * Package that launch(), the install checks and every intent's setPackage target;
     * setPackageName can change it.
     */
    private String packageName = "com.shinektv.vod";
    /**
     * The launch target starts out equal to packageName, so it is non-empty before either setter
     * runs.
     */
    public ShineKaraokeController(Context context) {
        this.context = context;

        this.customPackageName = packageName;
    }

    /**
     * Opens a home-page tab chosen by the ending of the text, with "的歌" and then "的歌曲" trimmed off
     * first. Returns false when no ending matches; otherwise it returns the result of jumpToPage.
     */
    private boolean matchCategoryCommand(String text) {
        boolean res = false;
        // Trimming the suffixes first lets "拼音点歌的歌" still end with "拼音点歌" and match the first
        // branch.
        String filteredText = WordsUtils.deleteEndWords(WordsUtils.deleteEndWords(text, "的歌"), "的歌曲");
        String pageName = "";
        // Only endsWith is tested, so text such as "打开拼音点歌" also matches, because only the tail is
        // compared.
        if(filteredText.endsWith("拼音点歌")) {
            pageName = "pinyin";
            res = jumpHomePage(context, pageName);
        }
        else if(filteredText.endsWith("歌星点歌")) {
            pageName = "singer";
            res = jumpHomePage(context, pageName);
        }
        else if(filteredText.endsWith("分类点歌")) {
            pageName = "theme";
            res = jumpHomePage(context, pageName);
        }
        else if(filteredText.endsWith("综艺节目")) {
            pageName = "variety";
            res = jumpHomePage(context, pageName);
        }
        else if(filteredText.endsWith("抖音神曲")) {
            pageName = "douyin";
            res = jumpHomePage(context, pageName);
        }
        else if(filteredText.endsWith("古风音乐")) {
            pageName = "gufeng";
            res = jumpHomePage(context, pageName);
        }

        else if(filteredText.endsWith("已唱歌曲")) {
            pageName = "sung";
            res = jumpHomePage(context, pageName);
        }
        else if(filteredText.endsWith("缓存歌曲")) {
            pageName = "local";
            res = jumpHomePage(context, pageName);
        }
        return res;
    }
    /**
     * Maps the tail of the text to a page code sent with the "page_jump" command. Three different
     * endings ("点歌台", "点歌界面", "点歌页面") and "首页" all lead to the same "home" code.
     */
    private boolean matchPageCommand(String text) {
        boolean res = false;
        String filteredText = WordsUtils.deleteEndWords(WordsUtils.deleteEndWords(text, "的歌"), "的歌曲");
        String pageName = "";
        if(filteredText.endsWith("首页")) {
            pageName = "home";
            res = jumpPage(context, pageName);
        }
        else if(filteredText.endsWith("热歌榜")) {
            pageName = "hot";
            res = jumpPage(context, pageName);
        }
        else if(filteredText.endsWith("点歌台")
                || filteredText.endsWith("点歌界面")
                || filteredText.endsWith("点歌页面")) {
            pageName = "home";
            res = jumpPage(context, pageName);
        }
        else if(filteredText.endsWith("儿童专区")) {
            pageName = "children";
            res = jumpPage(context, pageName);
        }
        else if(filteredText.endsWith("长辈专区")) {
            pageName = "elder";
            res = jumpPage(context, pageName);
        }
        else if(filteredText.endsWith("语种点歌")) {
            pageName = "language";
            res = jumpPage(context, pageName);
        }
        else if(filteredText.endsWith("搜索歌曲")) {
            pageName = "search";
            res = jumpPage(context, pageName);
        }
        else if(filteredText.endsWith("已点歌曲")) {
            pageName = "selected";
            res = jumpPage(context, pageName);
        }
        else if((filteredText.endsWith("vip") && filteredText.length() < 6)
                || filteredText.endsWith("会员尊享") || filteredText.endsWith("会员专区")) {
            pageName = "vip";
            res = jumpPage(context, pageName);
        }
        else if(filteredText.endsWith("我的") || filteredText.endsWith("设置")) {
            pageName = "profile";
            res = jumpPage(context, pageName);
        }
        return res;
    }
    /**
     * Opens a theme page by numeric code when the trimmed text ends with a genre word. Returns
     * false when nothing matches or the text is too long.
     */
    private boolean matchGenreCommand(String text) {
        // "歌曲" is removed last, after the "的歌" and "的歌曲" forms, so a plain "民歌歌曲" reduces toward
        // "民歌".
        String filteredText = WordsUtils.deleteEndWords(WordsUtils.deleteEndWords(WordsUtils.deleteEndWords(text, "的歌"),
                "的歌曲"), "歌曲");
        // Rejecting text longer than 8 characters stops a long sentence that merely ends in a
        // genre word, such as a song title ending in "舞曲", from opening a theme page instead of
        // being searched.
        if(filteredText.length() > 8) {
            return false;
        }
        boolean res = false;
        if(filteredText.endsWith("节日")) {
            res = jumpThemePage(40);
        }
        else if(filteredText.endsWith("情歌对唱")) {
            res = jumpThemePage(39);
        }
        else if(filteredText.endsWith("合唱")) {
            res = jumpThemePage(5);
        }
        else if(filteredText.endsWith("军歌")) {
            res = jumpThemePage(3);
        }
        else if(filteredText.endsWith("快乐童年")) {
            res = jumpThemePage(7);
        }
        else if(filteredText.endsWith("戏曲")) {
            res = jumpThemePage(29);
        }
        else if(filteredText.endsWith("民歌")) {
            res = jumpThemePage(6);
        }
        else if(filteredText.endsWith("祝福")) {
            res = jumpThemePage(4);
        }
        else if(filteredText.endsWith("欧美金曲")) {
            res = jumpThemePage(19);
        }
        else if(filteredText.endsWith("舞曲")) {
            res = jumpThemePage(2);
        }
        return res;
    }
    /**
     * Delegates singer detection to KtvTextUtils with this controller's context. The fallback
     * search uses it when the query does not end in "的歌".
     */
    private String findSinger(String text) {
        return KtvTextUtils.findSinger(context, text);
    }

    /**
     * Checks the controller's own packageName field; the argument passed in is not consulted.
     */
    @Override
    public boolean isAppInstalled(String packageName) {
        return BaseUtils.checkPackageInstalled(context, this.packageName);
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public boolean needsLaunchFirst() {
        return false;
    }

    /**
     * Goes through the same text parser as spoken input: "下一首" hits the skip branch in
     * handleSpeechCommand and sends "play_next".
     */
    @Override
    public void nextSong() {
        MyLog.i(logTag, "nextSong");
        openByRawName("下一首");
    }

    /**
     * Opening the home page is just another parsed phrase, so the content text decides what
     * happens.
     */
    @Override
    public boolean openHomePage(String content) {
        return openByRawName(content);
    }

    /**
     * Empty or null names are ignored, so the launch target keeps its previous value.
     */
    @Override
    public void setLaunchTarget(String packageName) {
        if(!TextUtils.isEmpty(packageName))
        this.customPackageName = packageName;
    }

    /**
     * customPackageName follows the new name only while it is still empty, so a launch target
     * already set is kept.
     */
    @Override
    public void setPackageName(String packageName) {
        this.packageName = packageName;
        if(TextUtils.isEmpty(this.customPackageName))
            this.customPackageName = packageName;
    }

    @Override
    public void setCustomLaunch(boolean customLaunch) {
    }

    /**
     * All three open methods share one parser, so the method chosen does not change how the text
     * is interpreted.
     */
    @Override
    public boolean openByRawName(String content) {
        return handleSpeechCommand(context, content);
    }

    @Override
    public boolean openBySingerName(String content) {
        return handleSpeechCommand(context, content);
    }

    @Override
    public boolean openBySongName(String content) {
        return handleSpeechCommand(context, content);
    }
    /**
     * Opens the app by packageName. Any exception is turned into a spoken apology through the
     * synthesizer service and a log line, so callers never see the failure.
     */
    @Override
    public void launch() {
        MyLog.d(logTag, "open karaoke");
        try {
            BaseUtils.openAppPure(context, packageName, null);
        } catch(Exception e) {
            WordsUtils.sendAudioTextToSynthesizerService(context, "抱歉,该设备未添加语音K歌功能");
            MyLog.d(logTag, "open music fail, no music app installed!");
        }
    }
    @Override
    public long getLaunchDelay() {
        return 0;
    }

    /**
     * Only logs; no intent is sent for the previous song.
     */
    @Override
    public void preSong() {
        MyLog.i(logTag, "preSong");
    }
    /**
     * Wraps jumpToPage with the "home_page_jump" command. The context argument is not used; the
     * field is passed instead.
     */
    private boolean jumpHomePage(Context context, String pageName) {
        return jumpToPage(this.context, "home_page_jump", pageName);
    }
    /**
     * Same as jumpHomePage but sends the "page_jump" command.
     */
    private boolean jumpPage(Context context, String pageName) {
        return jumpToPage(this.context, "page_jump", pageName);
    }

    /**
     * Sends "page_number" with the given index. For index 3 the query is
     * CMD={"cmd":"page_number","index":"3"}. The method returns true even if building or starting
     * the intent throws, because the exception is swallowed.
     */
    private boolean selectPage(Context context, int index) {
        try{
            MyLog.d(logTag, "select page index:"+index);
            StringBuilder sb = new StringBuilder();
            sb.append("shine://");
            sb.append("com.shinektv.vod");
            sb.append("/kSong?CMD={\"cmd\":\"page_number\",\"index\":\"");
            sb.append(index+"");
            sb.append("\"}");
            // The URI host is fixed, while the receiving package comes from
            // setPackage(packageName) below. Both must be changed together if the target app
            // changes.
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(sb.toString()));
            intent.setPackage(packageName);
            // NEW_TASK is required when starting an activity from a Context that may not be an
            // Activity. CLEAR_TOP reuses an existing instance of the target activity instead of
            // stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch(Exception e){
        }
        return true;
    }
    /**
     * Sends a per-item command such as "play_song", "priority_song", "remove_song" or
     * "choose_song" with a 1-based or app-defined index. Like selectPage, it returns true even
     * when startActivity fails.
     */
    private boolean selectSong(Context context, String type, int index) {
        try{
            MyLog.d(logTag, "select song index:"+index);
            StringBuilder sb = new StringBuilder();
            sb.append("shine://");
            sb.append("com.shinektv.vod");
            sb.append("/kSong?CMD={\"cmd\":\"");
            sb.append(type);
            sb.append("\",\"index\":\"");
            sb.append(index+"");
            sb.append("\"}");
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(sb.toString()));
            intent.setPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch(Exception e){
        }
        return true;
    }

    /**
     * Sends "theme_page_jump" with the numeric code chosen in matchGenreCommand. It reports
     * success even when the intent cannot be started.
     */
    private boolean jumpThemePage(int themeCode) {
        try{
            MyLog.d(logTag, "theme page index:"+themeCode);
            StringBuilder sb = new StringBuilder();
            sb.append("shine://");
            sb.append("com.shinektv.vod");
            sb.append("/kSong?CMD={\"cmd\":\"theme_page_jump\",\"code\":\"");
            sb.append(themeCode+"");
            sb.append("\"}");
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(sb.toString()));
            intent.setPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch(Exception e){
        }
        return true;
    }

    /**
     * Shared builder for every "*_page_jump" command, each given a string code. Unlike the other
     * builders, it returns false when the intent fails, and handleSpeechCommand passes that result
     * straight back for its page branches.
     */
    private boolean jumpToPage(Context context, String cmd, String pageName) {
        try{
            MyLog.d(logTag, "page code:"+pageName);
            StringBuilder sb = new StringBuilder();
            sb.append("shine://");
            sb.append("com.shinektv.vod");
            sb.append("/kSong?CMD={\"cmd\":\"");
            sb.append(cmd);
            sb.append("\",\"code\":\"");
            sb.append(pageName);
            sb.append("\"}");
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(sb.toString()));
            intent.setPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The field context is used here even though a context parameter is supplied.
            this.context.startActivity(intent);
        } catch(Exception e){
            return false;
        }
        return true;
    }

    /**
     * Handles a microphone volume phrase. A relative word sends a step command; otherwise the
     * volume is set absolutely. Empty text returns true without sending anything.
     */
    private boolean adjustMicVolume(Context context, String cmd) {
        if(TextUtils.isEmpty(cmd)) {
            return true;
        }
        // 1 is the default absolute level used when no Chinese number can be found in the text.
        int volume = 1;
        String number = BaseUtils.getChineseNumberString(cmd);
        if(!TextUtils.isEmpty(number)) {
            volume = BaseUtils.chineseToNumber(number);
        }
        // The direction words are tested before the number is used. "麦克风音量大一点" contains "大", so
        // "mic_volume_plus" is sent and any parsed number is ignored. "大"/"加" win over "小"/"减"
        // when both appear.
        if(cmd.contains("大") || cmd.contains("加")) {
            sendCommand(context, "mic_volume_plus");
        }
        else if(cmd.contains("小") || cmd.contains("减")) {
            sendCommand(context, "mic_volume_minus");
        }
        else{
            // Reached only when no direction word is present, for example "麦克风音量五", where the
            // number parsed from the text becomes the level.
            setMicVolume(context, volume);
        }
        return true;
    }
    /**
     * Same logic as adjustMicVolume, but for the accompaniment: it sends "volume_plus" or
     * "volume_minus", or else calls setMusicVolume with the parsed or default level.
     */
    private boolean adjustMusicVolume(Context context, String cmd) {
        if(TextUtils.isEmpty(cmd)) {
            return true;
        }
        int volume = 1;
        String number = BaseUtils.getChineseNumberString(cmd);
        if(!TextUtils.isEmpty(number)) {
            volume = BaseUtils.chineseToNumber(number);
        }
        if(cmd.contains("大") || cmd.contains("加")) {
            sendCommand(context, "volume_plus");
        }
        else if(cmd.contains("小") || cmd.contains("减")) {
            sendCommand(context, "volume_minus");
        }
        else{
            setMusicVolume(context, volume);
        }
        return true;
    }

    /**
     * Sends "set_mic_volume" with the level as a string, for example
     * {"cmd":"set_mic_volume","volume":"5"}. Failures are printed and true is still returned.
     */
    private boolean setMicVolume(Context context, int volume) {
        try{
            MyLog.d(logTag, "AdjustMicVolume:"+volume);
            StringBuilder sb = new StringBuilder();
            sb.append("shine://");
            sb.append("com.shinektv.vod");
            sb.append("/kSong?CMD={\"cmd\":\"");
            sb.append("set_mic_volume");
            sb.append("\",\"volume\":\"");
            sb.append(volume+"");
            sb.append("\"}");

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString()));
            intent.setPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        } catch(Exception e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Sends "set_volume" for the music track in the same format as setMicVolume, and also always
     * returns true.
     */
    private boolean setMusicVolume(Context context, int volume) {
        try{
            MyLog.d(logTag, "AdjustMusicVolume:"+volume);
            StringBuilder sb = new StringBuilder();
            sb.append("shine://");
            sb.append("com.shinektv.vod");
            sb.append("/kSong?CMD={\"cmd\":\"");
            sb.append("set_volume");
            sb.append("\",\"volume\":\"");
            sb.append(volume+"");
            sb.append("\"}");

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString()));
            intent.setPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        } catch(Exception e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Sends a bare command with no arguments. Returns false when the intent cannot be started.
     */
    private boolean sendCommand(Context context, String cmd) {
        try{
            MyLog.d(logTag, "cmd,"+cmd);
            StringBuilder sb = new StringBuilder();
            sb.append("shine://");
            sb.append("com.shinektv.vod");
            // The payload carries only the cmd key, such as {"cmd":"play_next"}.
            sb.append("/kSong?CMD={\"cmd\":\"");
            sb.append(cmd);
            sb.append("\"}");
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(sb.toString()));
            intent.setPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch(Exception e){
            return false;
        }
        return true;
    }

    /**
     * Builds one of three search commands depending on which names are present. It returns false
     * only when both the singer and the song are empty; an exception while starting the intent is
     * printed and still yields true.
     */
    private boolean searchSong(Context context, String singer, String song) {
        try{
            MyLog.d(logTag, "search singer:"+singer+", song:"+song);
            if(TextUtils.isEmpty(singer) && TextUtils.isEmpty(song)) {
                return false;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("shine://");
            sb.append("com.shinektv.vod");
            // With no singer, a song-only search is sent; with no song, a singer-only search is
            // sent.
            if(TextUtils.isEmpty(singer)) {
                sb.append("/kSong?CMD={\"cmd\":\"song_by_name\",\"song_name\":\"");
                sb.append(song);
                sb.append("\"}");
            }
            else if(TextUtils.isEmpty(song)) {
                sb.append("/kSong?CMD={\"cmd\":\"song_by_singer\",\"singer_name\":\"");
                sb.append(singer);
                sb.append("\"}");
            }
            else {
                // When both names are present, "song_by_combine" carries both the song and the
                // singer keys.
                sb.append("/kSong?CMD={\"cmd\":\"song_by_combine\",\"song_name\":\"");
                sb.append(song);
                sb.append("\",\"singer_name\":\"");
                sb.append(singer);
                sb.append("\"}");
            }
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(sb.toString()));
            intent.setPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch(Exception e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Central dispatcher. It returns false for empty text or a null context, or when nothing is
     * recognised and no search query remains. Branch order is significant: each else-if assumes
     * every phrase above it has already been ruled out.
     */
    private boolean handleSpeechCommand(Context context, String content) {
        if (!TextUtils.isEmpty(content) && context != null) {
            // Lower-casing lets "K歌" match "k歌" and "VIP" match "vip" in the tests below.
            String text = content.toLowerCase();

            // Asking to download or install karaoke is answered by speech only and never reaches
            // the app.
            if((text.contains("唱歌") || text.contains("k歌")) && (text.contains("下载") || text.contains("安装"))) {
                reportInstallStatus();
                return true;
            }
            else if(KtvTextUtils.isOpenCommand(text)) {
                launch();
                return true;
            }
            else if((text.contains("退出") || text.contains("结束") || text.contains("关闭")) &&
                    (text.contains("应用") || text.contains("软件") || text.contains("k歌") || text.contains("唱歌"))) {
                BaseUtils.baseLaunchHome(this.context);
                return true;
            }
            else if(text.contains("重启k歌") || text.contains("重启软件") || text.contains("重启应用")) {
                sendCommand(this.context, "restart_play");
                return true;
            }
            else if(text.equals("关闭机器")) {
                sendCommand(this.context, "shutdown");
                return true;
            }
            else if(text.equals("重启机器")) {
                sendCommand(this.context, "reboot");
                return true;
            }
            else if(text.equals("关闭页面") || text.equals("退出页面")) {
                sendCommand(this.context, "page_close");
                return true;
            }
            else if(text.equals("歌曲置顶") || text.equals("歌曲优先") || text.equals("置顶")) {
                sendCommand(this.context, "song_priority_tail");
                return true;
            }
            else if(text.equals("返回") || text.equals("返回上一页")) {
                sendCommand(this.context, "page_back");
                return true;
            }
            else if((text.endsWith("新歌速递") || text.endsWith("新歌榜") || text.endsWith("最新发布")) ||
                    text.endsWith("最近新歌") || text.endsWith("新歌排名") || text.endsWith("新歌排行") ||
                    text.endsWith("新歌飙升") || text.endsWith("最新歌")) {
                return jumpToPage(this.context, "hot_page_jump", "0");
            }
            else if(text.endsWith("国语榜")) {
                return jumpToPage(this.context, "hot_page_jump", "1");
            }
            else if(text.endsWith("粤语榜")) {
                return jumpToPage(this.context, "hot_page_jump", "2");
            }
            else if(text.endsWith("英语榜")) {
                return jumpToPage(this.context, "hot_page_jump", "3");
            }
            else if(text.endsWith("闽南语榜")) {
                return jumpToPage(this.context, "hot_page_jump", "4");
            }
            else if(text.contains("下一首") || text.contains("切歌")
                    || text.contains("不要这首歌")  || text.contains("跳过这首歌")
                    || text.contains("不唱这首歌") || text.contains("下一曲")
                    || text.contains("下一个")) {
                return sendCommand(this.context, "play_next");
            }
            else if((text.contains("暂停") && text.length() < 6)) {
                return sendCommand(this.context, "pause");
            }
            else if((text.contains("停止播放") || text.contains("结束播放") || text.contains("停止k歌"))
                            || ((text.contains("停止唱") && text.length() < 6))) {
                return sendCommand(this.context, "Stop");
            }

            else if((text.contains("重唱") || text.contains("重听") || text.contains("重播") || text.contains("重新播放") ||
                    text.contains("重新唱") || text.contains("重新来") || text.contains("重来一遍") || text.contains("再唱一") ||
                    text.contains("再来一") || text.contains("重来一") || text.contains("再听一")) &&
                    (!text.contains("我想唱") && !text.contains("我要唱") && text.length() < 8)) {
                return sendCommand(this.context, "sing_again");
            }
            else if((text.contains("伴奏") || text.contains("音乐")) && (text.contains("音量") || text.contains("声音") || text.contains("声")) && !text.contains("人声")) {
                return adjustMusicVolume(context, text);
            }
            else if(text.contains("原唱") || text.contains("原音") || text.contains("原声")) {
                String cmd = "original_sing";
                if(!text.contains("开") && !text.contains("启用") && !text.contains("开启")
                        && (text.contains("关") || text.contains("消"))) {
                    cmd = "accompany_sing";
                }
                return sendCommand(this.context, cmd);
            }
            else if((text.contains("伴唱") || text.contains("伴奏") || text.contains("伴音")) && !text.contains("人声") && !text.contains("旋")) {
                String cmd = "accompany_sing";
                // The mirror of the 原唱 rule: "关伴奏" with no opening word switches to the original
                // track. Here only "关" counts, not "消".
                if(!text.contains("开") && !text.contains("启用") && !text.contains("开启") && text.contains("关")) {
                    cmd = "original_sing";
                }
                return sendCommand(this.context, cmd);
            }
            else if(text.contains("打分") || text.contains("评分")) {
                String cmd = "open_score";
                if(text.contains("开") || text.contains("启用") || text.contains("开启")) {
                    cmd = "open_score";
                }
                else if(text.contains("关") || text.contains("消")) {
                    cmd = "close_score";
                }
                return sendCommand(this.context, cmd);
            }
            else if(text.contains("音调") && (text.contains("高") || text.contains("升") || text.contains("加") || text.contains("大"))) {
                return sendCommand(this.context, "tone_plus");
            }
            else if(text.contains("音调") && (text.contains("低") || text.contains("降") || text.contains("减") || text.contains("小"))) {
                return sendCommand(this.context, "tone_minus");
            }
            else if(text.contains("恢复原调")) {
                return sendCommand(this.context, "original_tone");
            }
            else if(text.contains("全屏") && (text.contains("退出") || text.contains("关闭"))) {
                sendCommand(this.context, "close_full_screen");
                return true;
            }
            else if(text.contains("全屏")) {
                sendCommand(this.context, "show_full_screen");
                return true;
            }
            else if((text.startsWith("返回") || text.endsWith("退出"))
                    && (text.length() < 6)) {
                return sendCommand(this.context, "Back");
            }
            else if(text.contains("人声伴奏") || text.contains("人声伴唱") || text.contains("人声导唱")
                || (text.equals("人声"))) {
                return sendCommand(this.context, "voice_sing");
            }
            else if(text.contains("主旋导唱") || text.contains("旋律导唱") || text.contains("主旋伴奏")
                    || text.contains("主旋伴唱") || text.contains("旋律伴唱") || text.contains("旋律伴奏")
                    || text.equals("主旋") || text.equals("旋律")) {
                return sendCommand(this.context, "melody_sing");
            }
            else if((text.contains("上一页") || text.contains("上页") || text.contains("前一页") || text.contains("前面一页"))) {
                return sendCommand(this.context, "page_prev");
            }
            else if((text.contains("下一页") || text.contains("下页") || text.contains("后一页") || text.contains("后面一页"))) {
                return sendCommand(this.context, "page_next");
            }
            else if((text.contains("开") || text.contains("启")) && text.contains("录音")) {
                return sendCommand(this.context, "open_record");
            }
            else if((text.contains("关") || text.contains("停")) && text.contains("录音")) {
                return sendCommand(this.context, "close_record");
            }
            else if(((text.contains("麦克风") || text.contains("话筒")) && (text.contains("音量") || text.contains("声音") || text.contains("声")))) {
                return adjustMicVolume(context, text);
            }
            else if((text.contains("上一首") || text.contains("上一曲") || text.contains("上一个"))) {
                WordsUtils.sendAudioTextToSynthesizerService(this.context, "抱歉,当前页面不支持");
                return true;
            }
            else if((text.contains("快进") || text.contains("快退") || text.contains("倒退") || text.contains("后退") || text.contains("前进") || text.contains("向前")) &&
                    (text.contains("分") || text.contains("秒") || text.contains("小时"))) {
                WordsUtils.sendAudioTextToSynthesizerService(this.context, "抱歉,当前页面不支持");
                return true;
            }
            else if(text.contains("第") && (text.contains("首") || text.contains("个"))) {
                // Without a number the text falls through to the song search below
                String numberText = BaseUtils.getChineseNumberString(text);
                if(!TextUtils.isEmpty(numberText)) {
                    int index = BaseUtils.chineseToNumber(numberText);
                    // The action word picks the command: "播放第三首" plays item 3, "删除第三首" removes it,
                    // and a bare "第三首" chooses it. "置顶" is checked after "播放", so text with both
                    // plays.
                    if(text.contains("播放")) {
                        selectSong(this.context, "play_song", index);
                    }
                    else if(text.contains("置顶")) {
                        selectSong(this.context, "priority_song", index);
                    }
                    else if(text.contains("删除")) {
                        selectSong(this.context, "remove_song", index);
                    }
                    else {
                        selectSong(this.context, "choose_song", index);
                    }
                    return true;
                }
            }
            else if(text.contains("第") && text.contains("页")) {
                String numberText = BaseUtils.getChineseNumberString(text);
                if(!TextUtils.isEmpty(numberText)) {
                    int index = BaseUtils.chineseToNumber(numberText);
                    selectPage(this.context, index);
                    return true;
                }
            }
            else if((text.contains("播放") || text.contains("继续k歌")
                    || text.contains("继续唱")) && text.length() < 6) {
                return sendCommand(this.context, "resume_play");
            }
            else if(text.endsWith("我的收藏") || text.endsWith("收藏的歌曲") || text.endsWith("我的歌单") ||
                    text.endsWith("我的最爱") || text.endsWith("收藏列表") || text.endsWith("打开收藏") ||
                    text.endsWith("收藏歌单")) {
                return jumpToPage(this.context, "profile_page_jump", "wechat_collection");
            }
            else if(text.endsWith("已点歌曲")) {
                return jumpPage(this.context, "selected");
            }
            else if(text.equals("女歌男调")) {
                return sendCommand(this.context, "male_tone");
            }
            else if(text.equals("男歌女调")) {
                return sendCommand(this.context, "female_tone");
            }
            else if(text.equals("经典歌曲")) {
                return jumpToPage(this.context, "elder_page_jump", "0");
            }
            else if(text.equals("戏曲")) {
                return jumpToPage(this.context, "elder_page_jump", "1");
            }
            else if(text.equals("舞曲")) {
                return jumpToPage(this.context, "elder_page_jump", "2");
            }
            else if(text.equals("华人男星")) {
                return jumpToPage(this.context, "singer_page_jump", "1");
            }
            else if(text.equals("华人女星")) {
                return jumpToPage(this.context, "singer_page_jump", "2");
            }
            else if(text.equals("华人组合")) {
                return jumpToPage(this.context, "singer_page_jump", "3");
            }
            else if(text.equals("韩日歌星")) {
                return jumpToPage(this.context, "singer_page_jump", "4");
            }
            else if(text.equals("欧美歌星")) {
                return jumpToPage(this.context, "singer_page_jump", "5");
            }
            else if(text.equals("外国组合")) {
                return jumpToPage(this.context, "singer_page_jump", "6");
            }

            else if(text.equals("经典老歌")) {
                return jumpToPage(this.context, "classic_page_jump", "6");
            }

            else if(text.equals("革命歌曲")) {
                return jumpToPage(this.context, "classic_page_jump", "14");
            }
            else if(text.equals("军旅歌曲")) {
                return jumpToPage(this.context, "classic_page_jump", "3");
            }
            else if(text.equals("功能设置")) {
                return jumpToPage(this.context, "profile_page_jump", "setting");
            }
            else if(text.equals("意见反馈")) {
                return jumpToPage(this.context, "profile_page_jump", "suggestion");
            }
            else if(text.equals("录音列表")) {
                return jumpToPage(this.context, "profile_page_jump", "wechat_record");
            }

            // Reached only when no branch above returned. The extracted query, not the raw text,
            // is offered to the three matchers in turn, and the first match wins.
            String query = KtvTextUtils.extractSongText(text);
            if(matchPageCommand(query)) {
                return true;
            }
            else if(matchCategoryCommand(query)) {
                return true;
            }
            else if(matchGenreCommand(query)) {
                return true;
            }
            // An empty query means nothing searchable was left after extraction.
            if(TextUtils.isEmpty(query)) {
                return false;
            }
            // Fall back to a search by singer and/or song name
            String singer = "";
            String song;
            try {
                // A query ending in "的歌" is treated as a singer request. "唱X的歌" becomes singer "X"
                // with an empty song, and the query itself is narrowed to that name.
                if(query.endsWith("的歌")) {
                    singer = query;
                    singer = WordsUtils.deleteEndWords(singer, "的歌");
                    // A leading "唱" is stripped first and then "听", so "听X的歌" also yields "X".
                    singer = WordsUtils.deleteStartWords(singer, "唱");
                    singer = WordsUtils.deleteStartWords(singer, "听");
                    song = "";
                    query = singer;
                }
                else {
                    song = query;
                }

            } catch (Exception e) {
                e.printStackTrace();
                song = query;
            }
            // Only matters on the song path. The singer path has already dropped "的歌", so the
            // query is empty here only when nothing remained around the suffix.
            query = WordsUtils.deleteEndWords(query, "的歌");
            if (TextUtils.isEmpty(query)) {
                return false;
            }
            // Singer detection runs only when the "的歌" form did not already supply a name.
            if(TextUtils.isEmpty(singer)) {
                singer = findSinger(query);
            }
            // When a singer is known, the "singer的" form and then the bare singer name are removed
            // with deleteSpecialWordAndBefore, leaving the song title for a combined search.
            if(!TextUtils.isEmpty(singer)) {
                song = WordsUtils
                        .deleteSpecialWordAndBefore(
                                WordsUtils.deleteSpecialWordAndBefore(query, singer + "的"),
                                singer);
            }
            // The singer and song decide which of the three search commands searchSong sends.
            return searchSong(this.context, singer, song);
        }
        return false;
    }
    /**
     * Speaks whether packageName is installed, picking the message by checkPackageInstalled;
     * nothing is opened or downloaded.
     */
    private void reportInstallStatus() {
        if(BaseUtils.checkPackageInstalled(context, packageName)) {
            WordsUtils.sendAudioTextToSynthesizerService(context, "亲，该设备已安装K歌软件，不需要再次下载安装！");
        }
        else {
            WordsUtils.sendAudioTextToSynthesizerService(context, "抱歉,该设备未找到语音版K歌软件");
        }
    }

}
