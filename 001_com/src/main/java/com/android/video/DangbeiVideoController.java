/*
 * Turns recognized speech text into commands for a TV launcher's video app. Playback and
 * navigation controls go out as package-targeted broadcasts that carry a small JSON params string.
 * Category requests open the launcher's video page, and any other text becomes a search started
 * through a custom-scheme view intent. The constructor probes installed packages once to choose
 * launcherPackage, which the broadcasts and launches then target. The public entry points
 * playNext, playPrevious, searchActor and search all lead into handleVoiceCommand, which tests the
 * text against keyword rules in a fixed order and acts on the first match.
 */
package com.android.video;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.superuser.AppTypeInfo;
import com.sellator.aispeech.superuser.SharedPrefsCtl;
import com.sellator.aispeech.utils.ClipboardUtils;
import com.sellator.aispeech.utils.WordsUtils;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the Context given at construction and uses it for every package check, broadcast and
 * activity start.
 */
public class DangbeiVideoController extends VideoController {
    private String tag = "DbVideo";
    private Context context;
    /**
     * Target package for all broadcasts and launches. It is filled by detectLauncherPackage in the
     * constructor and can be replaced through setPackageName.
     */
    private String launcherPackage = null;

    boolean autoNext = false;
    long intervalMillis = 1000;
    public DangbeiVideoController(Context ctx) {
        context = ctx;
        detectLauncherPackage();
    }

    /**
     * Probes three launcher packages in a fixed order and keeps the first one installed. If none
     * is installed it still stores the first name, so launcherPackage is non-null after
     * construction.
     */
    private void detectLauncherPackage() {
        if (BaseUtils.checkPackageInstalled(context, "com.dangbei.mimir.lightos.home")) {
            launcherPackage = "com.dangbei.mimir.lightos.home";
        } else if (BaseUtils.checkPackageInstalled(context, "com.dangbei.mimir.lightos.launcher")) {
            launcherPackage = "com.dangbei.mimir.lightos.launcher";
        } else if (BaseUtils.checkPackageInstalled(context, "com.dangbei.lightos.lpk.launcher")) {
            launcherPackage = "com.dangbei.lightos.lpk.launcher";
        } else {
            launcherPackage = "com.dangbei.mimir.lightos.home";
        }
    }

    @Override
    public void setDelay(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    @Override
    public String getPackageName() {
        // Detection runs again only if the value was cleared through setPackageName with null
        // or an empty string.
        if (TextUtils.isEmpty(launcherPackage)) {
            detectLauncherPackage();
        }
        return launcherPackage;
    }

    @Override
    public void setPackageName(String launcherPackage) {
        this.launcherPackage = launcherPackage;
    }

    @Override
    public boolean isAvailable() {
        // Checks whatever launcherPackage holds now. When detection fell back to the default name
        // with nothing installed, this returns false.
        if (BaseUtils.checkPackageInstalled(context, launcherPackage)) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isInstalling() {
        return false;
    }

    @Override
    public void playNext() {
        MyLog.i(tag, "nextVideo");
        // Goes through the voice-command parser. The text contains the next-episode phrase, so
        // handleVoiceCommand sends a rocky_media_next control broadcast instead of searching.
        searchActor("下一集");
    }

    @Override
    public void openVideo() {
        MyLog.d(tag, "openVideo");
        launchVideoApp(resolveVideoPackage(), true, 0);
    }

    @Override
    public long getDelay() {
        return 0;
    }

    @Override
    public void playPrevious() {
        MyLog.i(tag, "preVideo");
        // Contains the previous-episode phrase, so it ends as a rocky_media_prev control
        // broadcast.
        searchActor("上一集");
    }

    @Override
    public boolean searchActor(String text) {
        // Passes no package name. The command text alone decides between a control broadcast, a
        // category page and a search.
        return handleVoiceCommand(context, null, text);
    }

    @Override
    public boolean search(String packageName, String text) {
        return handleVoiceCommand(context, packageName, text);
    }

    @Override
    public void setLaunching(boolean prompt) {
        MyLog.d(tag, "openVideo");
        // The prompt flag decides whether a failed launch is announced by speech when the target
        // package is missing.
        launchVideoApp(resolveVideoPackage(), prompt, 0);
    }


    /**
     * A positive subEntryId becomes the vodid extra, but only on the path that starts the home
     * package's explicit video activity.
     */
    private void openVideo(int subEntryId) {
        MyLog.d(tag, "openVideo2");
        launchVideoApp(resolveVideoPackage(), true, subEntryId);
    }

    @Override
    public void setTitle(String text) {

    }

    @Override
    public void setNeedDelay(boolean auto) {
        autoNext = auto;
    }

    /**
     * Reads the configured video package from settings and returns it only if it is non-empty,
     * equals launcherPackage and is installed. Otherwise it returns null, and callers then fall
     * back to launcherPackage.
     */
    private String resolveVideoPackage() {
        SharedPrefsCtl ctl = new SharedPrefsCtl("com.sellator.aispeech.setting");
        String resolved = ctl.load(context, "defaultPackageVideo", AppTypeInfo.DEFAULT_PACKAGE_VIDEO);
        if (TextUtils.isEmpty(resolved)) {
            return null;
        }
        if (!resolved.equals(launcherPackage)) {
            return null;
        }
        if (!BaseUtils.checkPackageInstalled(context, resolved)) {
            return null;
        }
        return resolved;
    }

    private void launchVideoApp(String videoPackage, boolean shouldAnnounce, int subEntryId) {
        // A null or empty videoPackage means resolveVideoPackage rejected the setting, so
        // launcherPackage is used instead.
        String targetPackage = TextUtils.isEmpty(videoPackage) ? launcherPackage : videoPackage;
        try {
            Intent intent = new Intent();
            // Only the home package is started through an explicit activity component. Every other
            // package uses its default launch intent from the package manager.
            if (targetPackage.equals("com.dangbei.mimir.lightos.home")) {
                intent.setClassName(targetPackage, "com.dangbei.res.secondary.video.VideoSecondaryActivity");
                // Zero, the value passed by openVideo() and setLaunching, adds no extra, so the
                // video page opens at its default entry.
                if (subEntryId > 0) {
                    intent.putExtra("vodid", subEntryId);
                }
            } else {
                PackageManager pm = context.getPackageManager();
                // If the package manager has no launch intent for the package, addFlags below
                // throws, and that exception is handled by the catch block.
                intent = pm.getLaunchIntentForPackage(targetPackage);
            }
            // NEW_TASK is needed because the Context may not be an Activity. CLEAR_TOP brings an
            // existing instance of the activity to the front instead of stacking another.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // With shouldAnnounce false, a failure is only printed. With it true, the user hears a
            // spoken "app not found" message, and only when the target package is not installed.
            if (!shouldAnnounce) {
                return;
            }
            if (!BaseUtils.checkPackageInstalled(context, targetPackage)) {
                WordsUtils.sendAudioTextToSynthesizerService(context, "抱歉,该设备未找到语音版当贝视频软件");
            }
        }
    }

    /**
     * Reads the cached artistname file line by line and returns the longest line contained in
     * text. For example, with lines "AB" and "ABC" and text containing "ABC", both match and "ABC"
     * wins on length.
     */
    public static String findArtistName(Context context, String text) {
        String artistFilename = context.getCacheDir().getAbsolutePath() + File.separator + "artistname";
        String result = null;
        try {
            int maxLen = 0;
            List<String> lines = FileUtils.readLines(new File(artistFilename), "UTF-8");
            for (int j = 0; j < lines.size(); ++j) {
                String name = lines.get(j);
                // Empty lines are skipped, because an empty string is contained in every text and
                // would otherwise match.
                if (!TextUtils.isEmpty(name) && text.contains(name)) {
                    int len = name.length();
                    if (len > maxLen) {
                        maxLen = len;
                        result = name;
                    }
                }
            }
            return result;
        } catch (Exception ex) {
            // A missing or unreadable file fails before the loop runs, so this returns null in
            // that case.
            return result;
        }
    }

    /**
     * Splits a free-form request into person, director, title, category and release year. It then
     * sends them to targetPkg as a search URI. It returns true only if startActivity returned
     * without throwing.
     */
    private boolean searchVideo(Context context, String targetPkg, String command) {
        String temp = command;
        String category = "纪录片";
        HashMap<String, String> wordsAnalyse = new HashMap<String, String>();
        try {
            // The budget drops by 50 on each empty clipboard read and a 50 ms sleep follows only
            // while it stays positive. That gives at most 20 reads and 19 sleeps before giving up
            // with clip empty.
            int retry = 1000;
            String clip = null;
            // wait up to about one second for the word analysis result on the clipboard
            while (true) {
                clip = ClipboardUtils.getTextFromClip(this.context, "WordsAnalyse");
                if (!TextUtils.isEmpty(clip)) {
                    // After a non-empty read, the loop sleeps 50 ms more before leaving.
                    Thread.sleep(50);
                    break;
                } else {
                    retry = retry - 50;
                    if (retry > 0) {
                        Thread.sleep(50);
                    }
                    MyLog.d(tag, "wait."+retry);
                    if (retry > 0) {
                        continue;
                    } else {
                        break;
                    }
                }
            }
            if (!TextUtils.isEmpty(clip)) {
                // Expects a JSON array of objects with name and type. Entries missing either field
                // are ignored.
                JSONArray array = new JSONArray(clip);
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject obj = array.getJSONObject(i);
                    if (obj.has("name") && obj.has("type")) {
                        String type = obj.getString("type");
                        String name = obj.getString("name");
                        if (wordsAnalyse.containsKey(type)) {
                            // A repeated type is joined with "|". For example, two person entries
                            // "A" and "B" give person "A|B".
                            name = wordsAnalyse.get(type) + "|" + name;
                        }
                        wordsAnalyse.put(type, name);
                    }
                }
            }
        } catch (Exception ex) {
        }
        // Any clipboard or JSON failure above is swallowed. The map may then be empty or partial,
        // and the search continues from the raw command.
        MyLog.d(tag, "got words analyse:" + wordsAnalyse.toString());
        String person = "";
        String artist = "";
        if (wordsAnalyse.containsKey("person")) {
            person = wordsAnalyse.get("person");
        }
        if (TextUtils.isEmpty(person)) {
            // When word analysis found no person, the longest cached artist name contained in the
            // command is used instead, or null if none matches.
            person = findArtistName(this.context, command);
        }
        if (!TextUtils.isEmpty(person)) {
            // "导演的" means "directed by". The person is then moved into artist and sent as
            // director, and participator stays empty.
            if (command.contains("导演的")) {
                temp = WordsUtils.deleteSpecialWordAndBefore(command, person+"导演的");
                artist = person;
                person = "";
            } else {
                // The longest phrase is stripped first, "X演的" (starring X) and then "X的", before
                // plain "X". This way the shorter pattern does not leave the rest of a longer
                // phrase in the text.
                temp = WordsUtils.deleteSpecialWordAndBefore(command, person+"演的");
                temp = WordsUtils.deleteSpecialWordAndBefore(temp, person+"的");
                temp = WordsUtils.deleteSpecialWordAndBefore(temp, person);
            }
        }
        try {
            Intent intent= new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setPackage(targetPkg);

            String releaseDate = "";
            JsonObject object = new JsonObject();
            // "最新的" (latest) sets the current year and "去年的" (last year) sets the year before it.
            // In a year Y they give "Y" and "Y-1", and the phrase is removed from temp.
            if (temp.contains("最新的")) {
                releaseDate = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
                temp = WordsUtils.deleteSpecialWord(temp, "最新的");
            } else if (temp.contains("去年的")) {
                releaseDate = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1);
                temp = WordsUtils.deleteSpecialWord(temp, "去年的");
            }
            // The first word found wins, in the order TV series, variety, documentary, cartoon,
            // movie. With none found, the category is sent empty.
            if (temp.contains("电视剧")) {
                category = "电视剧";
            } else if (temp.contains("综艺")) {
                category = "综艺";
            } else if (temp.contains("纪录片")) {
                category = "纪录片";
            } else if (temp.contains("动画片")) {
                category = "动画片";
            } else if (temp.contains("电影")) {
                category = "电影";
            } else {
                category = "";
            }
            String title = "";
            // A title from word analysis (type "mv") is preferred. Otherwise the title is derived
            // from temp, first with deleteSpecialWordAndBefore on the category word, then with
            // deleteSpecialWord if that left nothing.
            if (wordsAnalyse.containsKey("mv")) {
                title = wordsAnalyse.get("mv");
            }
            if (TextUtils.isEmpty(title)) {
                title = WordsUtils.deleteSpecialWordAndBefore(temp, category);
            }
            if (TextUtils.isEmpty(title)) {
                title = WordsUtils.deleteSpecialWord(temp, category);
            }
            // the person is only sent when there is no title to search for
            String participator = TextUtils.isEmpty(title) ? person : "";
            object.addProperty("category", category);
            object.addProperty("title", title);
            object.addProperty("participator", participator);
            object.addProperty("director", artist);
            object.addProperty("releaseDate", releaseDate);

            JsonObject commandJson = new JsonObject();
            commandJson.add("param", object);

            JsonObject jsonOriginalData = new JsonObject();
            jsonOriginalData.addProperty("input", title);
            jsonOriginalData.add("command", commandJson);

            // The search fields are nested as dm, then input plus command, then param. The whole
            // object is sent as a string in the originalData field of the outer params object.
            JsonObject jsonRockyData = new JsonObject();
            jsonRockyData.add("dm", jsonOriginalData);
            MyLog.d(tag, "jsOriginalData: "+jsonRockyData.toString());

            JsonObject paramsJson = new JsonObject();
            paramsJson.addProperty("event", "rocky_video_search");
            paramsJson.addProperty("operator", "AiSpeech");
            paramsJson.addProperty("input", temp);
            paramsJson.addProperty("originalData", jsonRockyData.toString());

            String params = paramsJson.toString();
            // The params JSON is appended to the custom-scheme URI as it is, with
            // intent.setPackage limiting which app can handle the view intent.
            intent.setData(Uri.parse("db_voice://db_launcher/control?params=" + params));
            MyLog.d(tag, "params: " + params);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException ex) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean handleVoiceCommand(Context context, String pkgName, String text) {
        // Empty text or a null context ends here with false, before any keyword matching.
        if (TextUtils.isEmpty(text) || context == null) {
            return false;
        }

        // Naming the video app opens it. If the text also says download (下载) or install (安装), the
        // installed status is spoken instead of opening the app.
        if (text.contains("当贝视频")) {
            if (text.contains("下载") || text.contains("安装")) {
                notifyVideoAppStatus();
            } else {
                openVideo();
            }
            return true;
        }
        if ((text.contains("我要看") || text.contains("我想看") || text.contains("我要观看") || text.contains("我想观看") || text.contains("打开"))
                && (text.contains("动画片") || text.contains("电视剧") || text.contains("动漫") || text.contains("纪录片")
                || text.contains("少儿") || text.contains("儿童") || text.contains("综艺") || text.contains("电影"))) {
            text = WordsUtils.deleteSpecialWord(text, "我要看");
            text = WordsUtils.deleteSpecialWord(text, "我想看");
            text = WordsUtils.deleteSpecialWord(text, "我要观看");
            text = WordsUtils.deleteSpecialWord(text, "我想观看");
            text = WordsUtils.deleteSpecialWord(text, "打开");

            // Once the request phrases are stripped, a short remainder opens a category page
            // directly, but only on the home launcher. For example, "我要看电视剧" leaves "电视剧" (3
            // chars) and calls openVideo(2). A longer remainder falls through to the control rules
            // and then to search.
            if (text.length() < 4 && !TextUtils.isEmpty(launcherPackage) && launcherPackage.equals("com.dangbei.mimir.lightos.home")) {
                // open category
                if (text.contains("电视剧")) {
                    openVideo(2);
                } else if (text.contains("动画片") || text.contains("动漫")) {
                    openVideo(457);
                } else if (text.contains("少儿") || text.contains("儿童")) {
                    openVideo(5);
                } else if (text.contains("综艺")) {
                    openVideo(3);
                } else {
                    openVideo();
                }
                return true;
            }
        }

        // The rules are checked in a fixed order and the first match returns. The bare play,
        // pause, stop and replay commands need an exact match, so longer sentences containing
        // those words reach later rules or search.
        if (text.equals("播放") || text.equals("开始播放") || text.equals("继续播放")) {
            sendControlBroadcast(text, "rocky_media_play");
            return true;
        } else if (text.equals("全屏播放")) {
            sendControlBroadcast(text, "rocky_media_full_screen");
            return true;
        } else if ((text.contains("取消") || text.contains("退出")) && text.contains("全屏播放")) {
            sendControlBroadcast(text, "rocky_media_cancel_full_screen");
            return true;
        } else if (text.equals("暂停") || text.equals("暂停播放")) {
            sendControlBroadcast(text, "rocky_media_pause");
            return true;
        } else if (text.contains("下一集") || text.contains("下一个") || text.contains("换一集") || text.contains("换一个")) {
            sendControlBroadcast(text, "rocky_media_next");
            return true;
        } else if (text.contains("上一集") || text.contains("上一个")) {
            sendControlBroadcast(text, "rocky_media_prev");
            return true;
        } else if (text.contains("下一页")) {
            sendSelectBroadcast(text, "rocky_page_next");
            return true;
        } else if (text.contains("上一页")) {
            sendSelectBroadcast(text, "rocky_page_prev");
            return true;
        } else if (text.contains("第一页")) {
            sendSelectBroadcast(text, "rocky_page_top");
            return true;
        } else if (text.contains("最后一页")) {
            sendSelectBroadcast(text, "rocky_page_bottom");
            return true;
        } else if (text.equals("退出") || text.equals("退出播放") || text.equals("结束播放") || text.equals("停止") || text.equals("停止播放")) {
            sendControlBroadcast(text, "rocky_media_stop");
            return true;
        } else if (text.equals("重播") || text.equals("重新播放")) {
            sendControlBroadcast(text, "rocky_media_replay");
            return true;
        } else if ((text.contains("快进") || text.contains("快退") || text.contains("倒退") || text.contains("后退") || text.contains("前进") || text.contains("向前")) && (text.contains("分") || text.contains("秒") || text.contains("小时"))) {
            return handleSeekCommand(text);
        } else if (text.equals("快进") || text.equals("快退") || text.equals("倒退") || text.equals("后退") || text.equals("前进") || text.equals("向前")) {
            // A bare seek word gets "30秒" (30 seconds) appended, so "快进" (fast forward) seeks
            // forward by 30 seconds.
            return handleSeekCommand(text + "30秒");
        } else if (text.contains("收藏")) {
            // Any text that mentions the favorites list (收藏) is handled here. With cancel (取消) the
            // item is removed from favorites; otherwise it is added.
            if (text.contains("取消")) {
                sendPreferBroadcast(text, "rocky_media_remove_collection_list");
            } else {
                sendPreferBroadcast(text, "rocky_media_add_collection_list");
            }
            return true;
        } else if (text.contains("切换") && (text.contains("高清") || text.contains("流畅") || text.contains("超高清") || text.contains("超清") || text.contains("720") || text.contains("1080") || text.contains("4k") || text.contains("4K"))) {
            handleClarityCommand(text);
            return true;
        } else if (text.contains("清晰度") && (text.contains("降低") || text.contains("提高") || text.contains("切换"))) {
            handleClarityCommand(text);
            return true;
        } else if (text.contains("第") && text.contains("集")) {
            // The episode number is extracted from the Chinese numerals. If none is found, this
            // branch returns nothing and the text falls through to the search below.
            String num = BaseUtils.getChineseNumberString(text);
            if (!TextUtils.isEmpty(num)) {
                sendSelectEpisode(text, BaseUtils.chineseToNumber(num));
                return true;
            }
        } else if (text.contains("第") && text.contains("个")) {
            String num = BaseUtils.getChineseNumberString(text);
            if (!TextUtils.isEmpty(num)) {
                sendSelectEpisode(text, BaseUtils.chineseToNumber(num));
                return true;
            }
        }

        // Search fallback: the request phrases (watch or learn) and "播放" (play) are stripped
        // before the remainder is parsed into search fields.
        String videoPackage = resolveVideoPackage();
        String targetPackage = (TextUtils.isEmpty(videoPackage) ? launcherPackage : videoPackage);
        String keyword = text;
        keyword = WordsUtils.deleteSpecialWord(keyword, "我要观看");
        keyword = WordsUtils.deleteSpecialWord(keyword, "我想观看");
        keyword = WordsUtils.deleteSpecialWord(keyword, "我要看");
        keyword = WordsUtils.deleteSpecialWord(keyword, "我想看");
        keyword = WordsUtils.deleteSpecialWord(keyword, "我要学");
        keyword = WordsUtils.deleteSpecialWord(keyword, "我想学");
        keyword = WordsUtils.deleteSpecialWord(keyword, "播放");
        return searchVideo(this.context, targetPackage, keyword);
    }

    private void notifyVideoAppStatus() {
        // Speaks either an "already installed, no need to install again" message or a "not found"
        // message, based on whether launcherPackage is installed.
        if (BaseUtils.checkPackageInstalled(context, launcherPackage)) {
            WordsUtils.sendAudioTextToSynthesizerService(context, "亲，该设备已安装当贝视频，不需要再次下载安装！");
        } else {
            WordsUtils.sendAudioTextToSynthesizerService(context, "抱歉,该设备未找到语音版当贝视频软件");
        }
    }

    /**
     * Builds params as JSON with event and input and broadcasts it only to launcherPackage on the
     * control action. The select and prefer helpers below differ only in their action string.
     */
    private void sendControlBroadcast(String command, String event) {
        Intent intent = new Intent();
        JsonObject object = new JsonObject();
        object.addProperty("event", event);
        object.addProperty("input", command);

        String params = object.toString();
        intent.setPackage(launcherPackage);
        intent.setAction("com.dangbei.video.control");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("params", params);
        MyLog.d(tag, "params: " + params);
        context.sendBroadcast(intent);
    }

    private void sendSelectBroadcast(String command, String event) {
        Intent intent = new Intent();
        JsonObject object = new JsonObject();
        object.addProperty("event", event);
        object.addProperty("input", command);

        String params = object.toString();
        intent.setPackage(launcherPackage);
        intent.setAction("com.dangbei.video.select");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("params", params);
        MyLog.d(tag, "params: " + params);
        context.sendBroadcast(intent);
    }

    private void sendPreferBroadcast(String command, String event) {
        Intent intent = new Intent();
        JsonObject object = new JsonObject();
        object.addProperty("event", event);
        object.addProperty("input", command);

        String params = object.toString();
        intent.setPackage(launcherPackage);
        intent.setAction("com.dangbei.video.prefer");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("params", params);
        MyLog.d(tag, "params: " + params);
        context.sendBroadcast(intent);
    }

    /**
     * Defaults to forward. Any "退" (back) covers the seek words 快退, 倒退 and 后退, while 快进, 前进 and 向前
     * stay forward.
     */
    private boolean handleSeekCommand(String command) {
        final int seconds;
        String event = "rocky_media_forward";
        if (command.contains("退") || command.contains("backward")) {
            event = "rocky_media_backward";
        }
        // The parsed duration is truncated to int. A result of zero or less sends nothing and
        // returns false to handleVoiceCommand.
        seconds = (int) VideoUtils.parseChineseDurationSeconds(command);
        if (seconds > 0) {
            // "到" ("to") marks a jump to an absolute position. Otherwise the time is sent as a
            // relative offset.
            if (command.contains("到")) {
                sendSeekBroadcast(command, event, seconds, true);
            } else {
                sendSeekBroadcast(command, event, seconds, false);
            }
            return true;
        }
        return false;
    }

    /**
     * Sends the parsed number as a string under "number" on the select action, for both the
     * episode (集) and item (个) phrasings.
     */
    private void sendSelectEpisode(String command, int episode) {
        Intent intent = new Intent();
        JsonObject object = new JsonObject();
        object.addProperty("event", "rocky_video_select");
        object.addProperty("input", command);
        object.addProperty("number", String.valueOf(episode));

        String params = object.toString();
        intent.setPackage(launcherPackage);
        intent.setAction("com.dangbei.video.select");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("params", params);
        MyLog.d(tag, "params: " + params);
        context.sendBroadcast(intent);
    }

    /**
     * Formats seconds as hours:minutes:seconds. A zero field becomes "00", but non-zero fields are
     * not padded: 90 gives "00:1:30" and 3600 gives "1:00:00".
     */
    private void sendSeekBroadcast(String command, String event, int seconds, boolean absolute) {
        int hours = seconds / 3600;
        String seekTime = hours > 0 ? String.valueOf(hours) : "00";
        seekTime = seekTime + ":";
        int remainder = seconds % 3600;
        int mins = remainder / 60;
        seekTime = mins > 0 ? (seekTime + String.valueOf(mins)) : (seekTime + "00");
        seekTime = seekTime + ":";
        int secsOfMin = remainder % 60;
        if (secsOfMin > 0) {
            seekTime = seekTime + String.valueOf(secsOfMin);
        } else {
            seekTime = seekTime + "00";
        }

        Intent intent = new Intent();
        JsonObject object = new JsonObject();
        object.addProperty("event", event);
        object.addProperty("input", command);
        if (absolute) {
            object.addProperty("absolute", seekTime);
        } else {
            object.addProperty("relative", seekTime);
        }

        String params = object.toString();
        intent.setPackage(launcherPackage);
        intent.setAction("com.dangbei.video.control");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("params", params);
        MyLog.d(tag, "params: " + params);
        context.sendBroadcast(intent);
    }

    private void handleClarityCommand(String command) {
        String clarity;
        // The super-HD words are checked before "高清" because "超高清" contains "高清" and would
        // otherwise be sent as plain HD. "720" maps to HD.
        if (command.contains("超高清") || command.contains("超清")) {
            clarity = "超清";
        } else if (command.contains("高清") || command.contains("720")) {
            clarity = "高清";
        } else if (command.contains("流畅")) {
            clarity = "流畅";
        } else if (command.contains("1080")) {
            clarity = "1080P";
        } else if (command.contains("4k") || command.contains("4K")) {
            clarity = "4K";
        } else if (command.contains("提高")) {
            clarity = "up";
        } else if (command.contains("降低")) {
            clarity = "down";
        } else {
            // With no level named and no raise or lower word, as in "切换清晰度" (switch clarity), the
            // request is sent as "down".
            clarity = "down";
        }
        if (TextUtils.isEmpty(clarity)) {
            return;
        }
        Intent intent = new Intent();
        JsonObject object = new JsonObject();
        object.addProperty("event", "rocky_media_switch_clarity");
        object.addProperty("input", command);
        object.addProperty("clarity", clarity);

        String params = object.toString();
        intent.setPackage(launcherPackage);
        intent.setAction("com.dangbei.video.control");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("params", params);
        MyLog.d(tag, "params: " + params);
        context.sendBroadcast(intent);
    }

}
