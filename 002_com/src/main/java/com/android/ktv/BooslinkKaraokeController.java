/*
 * Turns recognised voice text into deep-link intents for a karaoke app, and speaks a reply through
 * the speech synthesizer when a command can't be served. Every open method ends in
 * parseVoiceCommand, which lowercases the text and walks an ordered chain of phrase rules in which
 * the first matching rule decides the result. Text that no control rule claims is tried as a chart
 * page, then a category page, and finally as a singer and song search. Each launch helper builds a
 * VIEW intent on the app's custom URI scheme from an action number, optional m-parameters and a
 * fixed pull_from value, and starts it from the stored context. A true result means the command
 * was taken, not that the app acted on it.
 */
package com.android.ktv;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.WordsUtils;

public class BooslinkKaraokeController extends KtvController {
    /**
     * Used for every startActivity call, package check and spoken reply; when null,
     * parseVoiceCommand returns false before anything is launched.
     */
    private Context context;
    /**
     * Package reported by getPackageName and used by both install checks; setPackageName replaces
     * it.
     */
    private String defaultPackage = "cn.booslink.kg";
    /**
     * setLaunchTarget overwrites this only with non-empty text, and setPackageName fills it only
     * while it is empty.
     */
    private String activePackage;
    private String logTag = "bslKtv";

    @Override
    public boolean openByRawName(String command) {
        // The three open methods share one parser, so a singer, a song or a raw command is told
        // apart only by its wording, not by which method received it.
        return parseVoiceCommand(this.context, command);
    }

    @Override
    public boolean openBySingerName(String command) {
        return parseVoiceCommand(this.context, command);
    }

    @Override
    public boolean openBySongName(String command) {
        return parseVoiceCommand(this.context, command);
    }

    @Override
    public boolean openHomePage(String command) {
        // The home page request goes through the same parser, so an open phrase such as one
        // accepted by KtvTextUtils.isOpenCommand ends in launch().
        return openByRawName(command);
    }

    @Override
    public void launch() {
        MyLog.d(logTag, "open karaoke");
        // launchAction returns false only when startActivity throws, for example when nothing
        // resolves the URI, and in that case the user hears that voice karaoke is not available on
        // the device.
        if (!launchAction(0)) {
            WordsUtils.sendAudioTextToSynthesizerService(this.context, "抱歉,该设备未添加语音K歌功能");
            MyLog.d(logTag, "open music fail, no music app installed!");
        }
    }

    @Override
    public void preSong() {
        // Only logs; spoken previous-song phrases that reach the parser get a not-supported reply
        // there instead.
        MyLog.i(logTag, "preSong");
    }

    @Override
    public void nextSong() {
        MyLog.i(logTag, "nextSong");
        // Goes through the full parser: unless the open-command check claims it first, "下一首"
        // passes the earlier suffix rules and matches the next-song rule, which sends action 21.
        openByRawName("下一首");
    }

    @Override
    public boolean needsLaunchFirst() {
        // The parser starts the app itself through its deep links, and getLaunchDelay is 0, so
        // callers have no separate launch step to wait for.
        return false;
    }

    @Override
    public boolean isAppInstalled(String pkgName) {
        return BaseUtils.checkPackageInstalled(this.context, this.defaultPackage);
    }

    public BooslinkKaraokeController(Context context) {
        this.context = context;
        activePackage = "cn.booslink.kg";
    }

    @Override
    public void setLaunchTarget(String activePkg) {
        // Null or empty text keeps the previous target.
        if (!TextUtils.isEmpty(activePkg)) {
            this.activePackage = activePkg;
        }
    }

    @Override
    public void setPackageName(String pkgName) {
        defaultPackage = pkgName;
        if (TextUtils.isEmpty(activePackage)) {
            activePackage = defaultPackage;
        }
    }

    @Override
    public String getPackageName() {
        return this.defaultPackage;
    }

    @Override
    public long getLaunchDelay() {
        return 0;
    }

    @Override
    public void setCustomLaunch(boolean customLaunch) {
    }

    /**
     * Trims "的歌", then "的歌曲", then "歌曲" from the end, then tests the suffixes in the listed order,
     * where the first match picks the page id. For example, "怀旧歌曲" loses "歌曲" to become "怀旧" and
     * opens page 4. With no match it returns false, and the parser falls back to a singer or song
     * search.
     */
    private boolean handleCategoryCommand(String command) {
        String cleanedCommand = command;
        cleanedCommand = WordsUtils.deleteEndWords(cleanedCommand, "的歌");
        cleanedCommand = WordsUtils.deleteEndWords(cleanedCommand, "的歌曲");
        cleanedCommand = WordsUtils.deleteEndWords(cleanedCommand, "歌曲");
        if (cleanedCommand.endsWith("精选推荐")) {
            return this.launchSingerPage(1);
        }
        if (cleanedCommand.endsWith("语种")) {
            return this.launchSingerPage(2);
        }
        if (cleanedCommand.endsWith("戏曲")) {
            return this.launchSingerPage(3);
        }
        if (cleanedCommand.endsWith("怀旧")) {
            return this.launchSingerPage(4);
        }
        if (cleanedCommand.endsWith("热门歌手")) {
            return this.launchSingerPage(5);
        }
        if (cleanedCommand.endsWith("热门综艺")) {
            return this.launchSingerPage(7);
        }
        if (cleanedCommand.endsWith("民歌山歌")) {
            return this.launchSingerPage(11);
        }
        if (cleanedCommand.endsWith("中国红")) {
            return this.launchSingerPage(13);
        }
        if (cleanedCommand.endsWith("万人合唱")) {
            return this.launchSingerPage(14);
        }
        if (cleanedCommand.endsWith("情感")) {
            return this.launchSingerPage(16);
        }
        if (cleanedCommand.endsWith("其他")) {
            return this.launchSingerPage(18);
        }
        if (cleanedCommand.endsWith("教唱")) {
            return this.launchSingerPage(-1);
        }
        return false;
    }

    // Maps a recognised voice command to a deep link of the karaoke app
    private boolean parseVoiceCommand(Context context, String command) {
        // Empty or null text returns false, so the caller can treat the command as not handled.
        if (TextUtils.isEmpty(command)) {
            return false;
        }
        if (context == null) {
            return false;
        }
        // Lowercasing lets a spoken uppercase K, as in "K歌", match the lowercase phrases below,
        // while Chinese characters stay the same.
        String cmd = command.toLowerCase();
        // An install or download question about karaoke is answered by voice and counts as
        // handled, whether or not the app is present.
        if (cmd.contains("唱歌") || cmd.contains("k歌")) {
            if (cmd.contains("下载") || cmd.contains("安装")) {
                this.announceInstallStatus();
                return true;
            }
        }
        // "我的k歌" is checked inside the open branch because otherwise an open phrase would only
        // reach the home screen. The plain open path returns true even if launch() failed, since
        // launch() has already spoken an apology.
        if (KtvTextUtils.isOpenCommand(cmd)) {
            if (cmd.endsWith("我的k歌")) {
                return this.launchAction(9);
            }
            this.launch();
            return true;
        }
        if (cmd.endsWith("拼音点歌") || cmd.endsWith("歌曲点歌")) {
            // length() counts UTF-16 units, one per common Chinese character, so "打开拼音点歌" (6)
            // opens this page, while a longer sentence such as "我想用拼音点歌" (7) falls through to the
            // later rules and the search.
            if (cmd.length() < 7) {
                return this.launchAction(4);
            }
        }
        if (cmd.endsWith("歌手点歌")) {
            if (cmd.length() < 7) {
                return this.launchAction(5);
            }
        }
        if (cmd.endsWith("专题点歌") || cmd.endsWith("分类点歌") || cmd.endsWith("歌曲分类")) {
            if (cmd.length() < 7) {
                return this.launchAction(6);
            }
        }
        // A long sentence ending in one of these phrases skips this rule but can still reach
        // handleChartCommand after text extraction.
        if (cmd.endsWith("热门排行") || cmd.endsWith("热门歌曲") || cmd.endsWith("热门的歌曲")
                || cmd.endsWith("热门的歌")
                || cmd.endsWith("热门榜") || cmd.endsWith("热门歌") || cmd.endsWith("热门点唱")
                || cmd.endsWith("热门点歌")
                || cmd.endsWith("最热的歌") || cmd.endsWith("最热歌")) {
            if (cmd.length() < 7) {
                return this.launchAction(2);
            }
        }
        if (cmd.endsWith("首页")) {
            if (cmd.length() < 7) {
                this.launch();
                return true;
            }
        }
        // "我的k歌" must match the whole text, while the login and user-centre phrases only need to
        // end the command.
        if (cmd.equals("我的k歌") || cmd.endsWith("手机扫码")
                || cmd.endsWith("扫码登录") || cmd.endsWith("用户中心") || cmd.endsWith("个人中心")) {
            return this.launchAction(9);
        }
        // The mode rules allow at most 5 characters, one fewer than the page rules above.
        if (cmd.endsWith("听歌模式")) {
            if (cmd.length() < 6) {
                return this.launchPlayMode(0);
            }
        }
        if (cmd.endsWith("唱歌模式")) {
            if (cmd.length() < 6) {
                return this.launchPlayMode(1);
            }
        }
        // Both a quit verb and an app word are needed, so "关闭原唱" (no app word) goes on to the
        // vocal rules instead of returning to the home screen.
        if ((cmd.contains("退出") || cmd.contains("结束") || cmd.contains("关闭"))
                && (cmd.contains("应用") || cmd.contains("软件") || cmd.contains("k歌") || cmd
                .contains("唱歌"))) {
            BaseUtils.baseLaunchHome(this.context);
            return true;
        }
        // "常唱" alone counts only together with "打开", so a request to sing something ending in
        // those two characters is not taken for the frequent-songs list.
        if (cmd.endsWith("常唱歌") || cmd.endsWith("常点歌") || cmd.endsWith("常唱榜") || cmd
                .endsWith("常点榜") || cmd.endsWith("常点歌曲")
                || (cmd.endsWith("常唱") && cmd.contains("打开"))) {
            return this.launchAction(7);
        }
        if (cmd.endsWith("新歌速递") || cmd.endsWith("新歌榜") || cmd.endsWith("最新发布") || cmd
                .endsWith("最近新歌") || cmd.endsWith("新歌排名")
                || cmd.endsWith("新歌排行") || cmd.endsWith("新歌飙升")
                || cmd.endsWith("最新歌")) {
            return this.launchAction(3);
        }
        if (cmd.contains("下一首") || cmd.contains("切歌")
                || cmd.contains("不要这首歌") || cmd.contains("跳过这首歌")
                || cmd.contains("不唱这首歌") || cmd.contains("下一曲")
                || cmd.contains("下一个")) {
            return this.launchAction(21);
        }
        // This toggle is tested ahead of the pause rule below, so a request to switch between
        // pause and play is not read as a plain pause.
        if (cmd.contains("切换") && cmd.contains("暂停") && cmd.contains("播放")) {
            return this.launchAction(1003);
        }
        // Inverted guard: text shorter than 6 characters that contains "暂停" skips every rule below
        // and ends at the final line with action 18, for example "暂停播放" (4). Longer text
        // containing "暂停" continues.
        if (!cmd.contains("暂停") || cmd.length() >= 6) {
            // Because && binds tighter than ||, only "停止唱" carries the length limit. Any text
            // containing "停止播放", "结束播放" or "停止k歌" skips the block and ends in
            // launchSearchResults(0).
            if (!(cmd.contains("停止播放") || cmd.contains("结束播放") || cmd.contains("停止k歌") || cmd
                    .contains("停止唱") && cmd.length() < 6)) {
                if (cmd.contains("重唱") || cmd.contains("重听") || cmd.contains("重播") || cmd
                        .contains("重新播放") || cmd.contains("重新唱") || cmd
                        .contains("重新来") || cmd.contains("重来一遍") || cmd.contains("再唱一")
                        || cmd.contains("再来一")
                        || cmd.contains("重来一") || cmd.contains("再听一")) {
                    // Phrases like "我想唱" or text of 8 or more characters are treated as song
                    // requests, not replays, and continue to the later rules.
                    if (!cmd.contains("我想唱") && !cmd.contains("我要唱") && cmd.length() < 8) {
                        return this.launchAction(25);
                    }
                }
                // Unsupported commands still return true, so the caller stops there and no song
                // search runs on the words.
                if (cmd.contains("伴奏") && (cmd.contains("音量") || cmd.contains("声音") || cmd
                        .contains("声"))) {
                    WordsUtils.sendAudioTextToSynthesizerService(this.context, "抱歉, 暂不支持该指令");
                    return true;
                }
                // Checked before the single-word vocal rules, so a switch request naming both
                // tracks sends its own action instead of setting one track.
                if (cmd.contains("切换") && cmd.contains("原唱") && cmd.contains("伴唱")) {
                    return this.launchAction(1004);
                }
                if (cmd.contains("原唱") || cmd.contains("原音") || cmd.contains("原声")) {
                    // The ternary covers the whole disjunction: "打开原唱" has 开 and gives 1, a bare
                    // "原唱" has neither 关 nor 消 and gives 1, and "关闭原唱" gives 0. A command naming
                    // both tracks is decided here, because this rule comes first.
                    return this.launchSettingsPage(cmd.contains("开") || cmd.contains("启用")
                            || cmd.contains("开启")
                            || !cmd.contains("关") && !cmd.contains("消") ? 1 : 0);
                }
                if (cmd.contains("伴唱") || cmd.contains("伴奏") || cmd.contains("伴音")) {
                    // 1 only when the text has 关 and no enabling word: "关闭伴奏" gives 1, the same
                    // value as turning the original vocals on, while "打开伴奏" or a bare "伴唱" gives
                    // 0.
                    return this.launchSettingsPage(!cmd.contains("开") && !cmd.contains("启用")
                            && !cmd.contains("开启") && cmd.contains("关") ? 1 : 0);
                }
                // Enabling words are tested before 关 and 消, and a scoring phrase with no on, off
                // or toggle word turns scoring on.
                if (cmd.contains("打分") || cmd.contains("评分")) {
                    if (cmd.contains("开") || cmd.contains("启用") || cmd.contains("开启")) {
                        return this.launchSwitch(true);
                    }
                    if (cmd.contains("关") || cmd.contains("消")) {
                        return this.launchSwitch(false);
                    }
                    if (cmd.contains("切换") && cmd.contains("状态")) {
                        return this.launchAction(1007);
                    }
                    return this.launchSwitch(true);
                }
                if (cmd.contains("音调") && (cmd.contains("高") || cmd.contains("升") || cmd
                        .contains("加") || cmd.contains("大"))) {
                    WordsUtils.sendAudioTextToSynthesizerService(this.context, "抱歉, 暂不支持该指令");
                    return true;
                }
                if (cmd.contains("音调") && (cmd.contains("低") || cmd.contains("降") || cmd
                        .contains("减") || cmd.contains("小"))) {
                    WordsUtils.sendAudioTextToSynthesizerService(this.context, "抱歉, 暂不支持该指令");
                    return true;
                }
                if (cmd.contains("恢复原调")) {
                    WordsUtils.sendAudioTextToSynthesizerService(this.context, "抱歉, 暂不支持该指令");
                    return true;
                }
                // The exit test must come first, because "退出全屏" also contains "全屏".
                if (cmd.contains("全屏") && cmd.contains("退出")) {
                    return this.launchAction(1002);
                }
                if (cmd.contains("全屏")) {
                    return this.launchAction(1001);
                }
                // Only short back or exit phrases (under 6 characters) map to value 0, and longer
                // ones fall through.
                if (cmd.startsWith("返回") || cmd.endsWith("退出")) {
                    if (cmd.length() < 6) {
                        return this.launchSearchResults(0);
                    }
                }
                // The exact close phrases skip to launchSearchResults(0), the previous-page
                // phrases to -1, and the next-page phrases below to 1.
                if (!cmd.equals("关闭页面") && !cmd.equals("关闭窗口") && !cmd.equals("关闭")) {
                    if (!cmd.contains("上一页") && !cmd.contains("上页")
                            && !cmd.contains("前一页") && !cmd.contains("前面一页")) {
                        if (cmd.contains("下一页") || cmd.contains("下页")
                                || cmd.contains("后一页") || cmd.contains("后面一页")) {
                            return this.launchSearchResults(1);
                        }
                        // The recording, microphone, sound-effect and previous-song rules reply
                        // that the current page does not support them and return true.
                        if (cmd.contains("开始录音")) {
                            WordsUtils.sendAudioTextToSynthesizerService(this.context, "抱歉,当前页面不支持");
                            return true;
                        }
                        if (cmd.contains("停止录音")) {
                            WordsUtils.sendAudioTextToSynthesizerService(this.context, "抱歉,当前页面不支持");
                            return true;
                        }
                        if ((cmd.contains("麦克风") || cmd.contains("话筒")) && (cmd
                                .contains("音量") || cmd.contains("声"))) {
                            WordsUtils.sendAudioTextToSynthesizerService(this.context, "抱歉,当前页面不支持");
                            return true;
                        }
                        if ((cmd.contains("音效") && (cmd.contains("模式") || cmd
                                .contains("换")) || (cmd.contains("效果") && (cmd
                                .contains("模式") || cmd.contains("换")))) || ((
                                cmd.contains("效果") || cmd.contains("模式") || cmd
                                        .contains("音效")) && (cmd.contains("入门") || cmd
                                .contains("专业") || cmd.contains("唱将") || cmd.contains("天王")))) {
                            WordsUtils.sendAudioTextToSynthesizerService(this.context, "抱歉,当前页面不支持");
                            return true;
                        }
                        if (cmd.contains("上一首") || cmd.contains("上一曲")
                                || cmd.contains("上一个")) {
                            WordsUtils.sendAudioTextToSynthesizerService(this.context, "抱歉,当前页面不支持");
                            return true;
                        }
                        // The block is entered unless the text has both a seek verb and a time
                        // unit. "快进30秒" has both, so it skips the block and gets the not-supported
                        // reply after it, while "快进" alone is entered.
                        if ((!cmd.contains("快进") && !cmd.contains("快退") && !cmd
                                .contains("倒退") && !cmd.contains("后退") && !cmd
                                .contains("前进") && !cmd.contains("向前")) || (!cmd.contains("分") && !cmd.contains("秒") && !cmd.contains("小时"))) {
                            // An ordinal such as "第三首" converts the Chinese number and opens that
                            // entry. If no number is found, the code skips the else-branch rules
                            // and continues to text extraction below.
                            if (cmd.contains("第") && (cmd.contains("首") || cmd.contains("个"))) {
                                String num = BaseUtils.getChineseNumberString(cmd);
                                if (!TextUtils.isEmpty(num)) {
                                    return this.launchRankingPage(BaseUtils.chineseToNumber(num));
                                }
                            } else {
                                // A short command containing "播放" reaches this point only after
                                // the stop, replay and toggle rules above, so here it resumes
                                // playback; a longer one goes on to the search.
                                if ((cmd.contains("播放") || cmd.contains("继续k歌")
                                        || cmd.contains("继续唱")) && cmd.length() < 6) {
                                    return this.launchAction(17);
                                }
                                // The favourites, already-ordered and works rules only need the
                                // phrase to end the command, so a longer sentence ending this way
                                // matches as well.
                                if (cmd.endsWith("我的收藏") || cmd.endsWith("收藏的歌曲")
                                        || cmd.endsWith("我的歌单") || cmd.endsWith("我的最爱") || cmd
                                        .endsWith("收藏列表") || cmd.endsWith("打开收藏")
                                        || cmd.endsWith("收藏歌单")) {
                                    return this.launchAction(1008);
                                }
                                if (cmd.contains("收藏这首歌") || cmd.contains("收藏本首歌")) {
                                    WordsUtils.sendAudioTextToSynthesizerService(this.context, "抱歉, 暂不支持该指令");
                                    return true;
                                }
                                if (cmd.endsWith("已点歌曲")) {
                                    return this.launchAction(8);
                                }
                                if (cmd.endsWith("作品页面") || cmd.endsWith("我的作品")) {
                                    return this.launchAction(1011);
                                }
                            }
                            // Chart pages are tried before categories, and both before the search.
                            // Their launchers return true even when startActivity throws, so a
                            // matching chart or category phrase never falls through to a search.
                            cmd = KtvTextUtils.extractSongText(cmd);
                            if (this.handleChartCommand(cmd)) {
                                return true;
                            }
                            if (this.handleCategoryCommand(cmd)) {
                                return true;
                            }
                            // Extraction can leave nothing, for example when the text held only
                            // filler, and that is reported as not handled.
                            if (TextUtils.isEmpty(cmd)) {
                                return false;
                            }
                            String singer = "";
                            String song;
                            try {
                                // For "唱XY的歌" the trims give singer "XY" and an empty song, and
                                // cmd becomes "XY" so that the keyword below holds only the
                                // singer.
                                if (cmd.endsWith("的歌")) {
                                    singer = WordsUtils.deleteEndWords(cmd, "的歌");
                                    singer = WordsUtils.deleteStartWords(singer, "唱");
                                    singer = WordsUtils.deleteStartWords(singer, "听");
                                    song = "";
                                    cmd = singer;
                                } else {
                                    song = cmd;
                                }
                            } catch (Exception e) {
                                // If a helper throws, the whole text becomes the song.
                                e.printStackTrace();
                                song = cmd;
                            }
                            // The keyword is the text without a trailing "的歌"; when it is empty,
                            // nothing is searched and false is returned.
                            String keyword = WordsUtils.deleteEndWords(cmd, "的歌");
                            if (TextUtils.isEmpty(keyword)) {
                                return false;
                            }
                            if (TextUtils.isEmpty(singer)) {
                                // Only when no singer came from the "的歌" form does the lookup in
                                // KtvTextUtils try to find a singer inside the keyword.
                                singer = this.findSinger(keyword);
                            }
                            if (!TextUtils.isEmpty(singer)) {
                                // The two cuts drop everything up to "singer的" and then up to the
                                // singer's name, so a keyword "XY的Z" with singer "XY" leaves "Z"
                                // as the song.
                                String withoutSinger = WordsUtils.deleteSpecialWordAndBefore(keyword, singer + "的");
                                song = WordsUtils.deleteSpecialWordAndBefore(withoutSinger, singer);
                            }
                            // searchSong returns false only when both singer and song are empty,
                            // and in every other case true.
                            return this.searchSong(singer, song);
                        }
                        WordsUtils.sendAudioTextToSynthesizerService(this.context, "抱歉,当前页面不支持");
                        return true;
                    }
                    return this.launchSearchResults(-1);
                }
                return this.launchSearchResults(0);
            }
            return this.launchSearchResults(0);
        }
        return this.launchAction(18);
    }

    private String findSinger(String text) {
        // Delegates with the stored context, which the lookup in KtvTextUtils receives.
        return KtvTextUtils.findSinger(this.context, text);
    }

    /**
     * Uses the same suffix trims as the category check and also removes "排行", so "经典老歌排行" becomes
     * "经典老歌" and opens chart 2. The first suffix in the listed order wins, and the method returns
     * false with no match.
     */
    private boolean handleChartCommand(String command) {
        String chart = command;
        chart = WordsUtils.deleteEndWords(chart, "的歌");
        chart = WordsUtils.deleteEndWords(chart, "的歌曲");
        chart = WordsUtils.deleteEndWords(chart, "歌曲");
        chart = WordsUtils.deleteSpecialWord(chart, "排行");
        if (chart.endsWith("热歌榜") || chart.endsWith("热门")) {
            return launchChartPage(1);
        }
        if (chart.endsWith("经典榜") || chart.endsWith("经典老歌")) {
            return launchChartPage(2);
        }
        if (chart.endsWith("飙升榜")) {
            return launchChartPage(3);
        }
        if (chart.endsWith("新歌榜")) {
            return launchChartPage(4);
        }
        if (chart.endsWith("抖音榜")) {
            return launchChartPage(5);
        }
        if (chart.endsWith("周榜")) {
            return launchChartPage(10);
        }
        if (chart.endsWith("月榜") || chart.endsWith("月度榜")) {
            return launchChartPage(11);
        }
        if (chart.endsWith("总榜")) {
            return launchChartPage(12);
        }
        return false;
    }

    /**
     * m0 carries the ordinal converted by the parser, and an exception yields false, so the parser
     * then reports the command as not handled.
     */
    private boolean launchRankingPage(int resultOrder) {
        try {
            String uri = "booslink_kg://?action=1030&m0=" + resultOrder + "&pull_from=" + "10011";
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(uri));
            // FLAG_ACTIVITY_NEW_TASK is needed because the stored context may not be an Activity,
            // and Android rejects startActivity from a non-Activity context without it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns true even when startActivity throws, so the parser treats a chart phrase as handled
     * in either case.
     */
    private boolean launchChartPage(int chartId) {
        try {
            String uri = "booslink_kg://?action=1&m0=" + chartId + "&pull_from=" + "10011";
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(uri));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Returns false when startActivity throws, as do the ranking and settings launchers. The other
     * deep-link helpers report success even on failure.
     */
    private boolean launchAction(int action) {
        try {
            String uri = "booslink_kg://?action=" + action + "&pull_from=" + "10011";
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(uri));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean launchSwitch(boolean enabled) {
        // Scoring on sends action 1005 and scoring off sends 1006, both through launchAction, so
        // either returns false if the launch throws.
        return enabled ? this.launchAction(1005) : this.launchAction(1006);
    }

    /**
     * The parser passes 0 for the listening mode and 1 for the singing mode, and the result is
     * true whether or not the launch succeeds.
     */
    private boolean launchPlayMode(int action) {
        String uri;
        try {
            uri = "booslink_kg://?action=24&m0=" + action + "&pull_from=" + "10011";
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(uri));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return true;
        }
    }

    private boolean searchSong(String singer, String song) {
        String uri;
        try {
            MyLog.d(logTag, "search singer:" + singer + ", song:" + song);
            // With both parts empty there is nothing to search, and false lets the caller report
            // the command as unhandled.
            if (TextUtils.isEmpty(singer) && TextUtils.isEmpty(song)) {
                return false;
            }
            // Singer and song are appended as given, so an empty singer still produces an empty m1
            // parameter beside the song.
            uri = "booslink_kg://?action=1000&m1=" + singer + "&m2=" + song + "&m3=1&pull_from=" + "10011";
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(uri));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Receives the category ids chosen in handleCategoryCommand as m0, and returns true even on
     * failure.
     */
    private boolean launchSingerPage(int signid) {
        String uri;
        try {
            uri = "booslink_kg://?action=1010&m0=" + signid + "&pull_from=" + "10011";
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(uri));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * The parser passes 1 or 0 here from the vocal-track rules, and an exception yields false.
     */
    private boolean launchSettingsPage(int settingNum) {
        try {
            String uri = "booslink_kg://?action=23&m0=" + settingNum + "&pull_from=" + "10011";
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(uri));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The parser passes 1 for the next page, -1 for the previous page, and 0 for stop, back, exit
     * and close phrases. The method returns true even when startActivity throws.
     */
    private boolean launchSearchResults(int resultOrder) {
        try {
            String uri = "booslink_kg://?action=1031&m0=" + resultOrder + "&pull_from=" + "10011";
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(uri));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    private void announceInstallStatus() {
        // Looks only at the default package, so a changed package name through setPackageName
        // changes which app this reply describes.
        if (BaseUtils.checkPackageInstalled(this.context, this.defaultPackage)) {
            WordsUtils.sendAudioTextToSynthesizerService(this.context, "亲，该设备已安装K歌软件，不需要再次下载安装！");
        } else {
            WordsUtils.sendAudioTextToSynthesizerService(this.context, "抱歉,该设备未找到语音版K歌软件");
        }
    }
}
