/*
 * Keeps a registry of video-app packages, each mapped to a VideoController built by a per-app
 * factory, and routes voice commands (open, search, next, previous, actor search) to whichever
 * controller is current. initVideoFactory, usually posted to the main looper by initTask, clears
 * and rebuilds three parallel structures: the ordered package list, the package-to-controller map
 * and the package-to-label map. It then adds discovered packages and reorders the list by customer
 * ID. searchByRawName picks a controller by keywords in the spoken name, falling back to a saved
 * default, the suggested list or the first installed registered package. It also stores that
 * choice in currentVideo, so later nextVideo and preVideo calls act on the app chosen by the last
 * search.
 */
package com.sellator.aispeech.analyze.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.video.VideoController;
import com.android.video.SohuVideoFactory;
import com.android.video.CibnVideoFactory;
import com.android.video.PlainVideoFactory;
import com.android.video.AppsjVideoFactory;
import com.android.video.KtcpVideoFactory;
import com.android.video.DangbeiVideoFactory;
import com.android.video.YstVideoFactory;
import com.android.video.BasicVideoFactory;
import com.android.video.WeihaoVideoFactory;
import com.android.video.YnnVideoFactory;
import com.android.video.QiyiVideoFactory;
import com.android.video.JetsenVideoFactory;
import com.android.video.LetvVideoFactory;
import com.android.video.AppVideoFactory;
import com.android.video.BestvVideoFactory;
import com.android.video.VideoUtils;
import com.android.video.VcinemaVideoFactory;
import com.android.video.PresetVideoFactory;
import com.sellator.aispeech.VideoVersion;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.superuser.AppTypeInfo;
import com.sellator.aispeech.superuser.SharedPrefsCtl;
import com.sellator.aispeech.utils.WordsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Process-wide singleton that owns the registry; every method reads and writes the same instance
 * fields without synchronization.
 */
public class VideoControllerBase {
	public int getMinAISdk() {
		return VideoVersion.MIN_AI_SDK;
	}
	
	public int getVersion() {
		return VideoVersion.VERSION;
	}
	
	/**
	 * Context from the first getInstance call; used for every install check, factory call and
	 * preference read.
	 */
	private Context context;
	/**
	 * Set lazily by openVideo and overwritten by every searchByRawName call, which stores null
	 * when no controller matches.
	 */
	private VideoController currentVideo = null;//当前视频控制
	/**
	 * Replaced wholesale by updateSuggestedAppList; loadDefaultPackage reads it only when no
	 * default package is saved.
	 */
	private volatile ArrayList suggestedApps = new ArrayList();//推荐应用
	/**
	 * Package name to controller. A registered package can lack an entry when install checks skip
	 * controller creation, and several keys can share one controller instance.
	 */
	private HashMap appControllers = new HashMap();
	/**
	 * Ordered registry; position is priority for findInstalledPackage and getAppList. The register
	 * helpers skip duplicates, but the hard-coded blocks in initVideoFactory append without
	 * checking.
	 */
	private ArrayList registeredPackages = new ArrayList();
	/**
	 * Packages added by registerAutoApp; unregisterAppAuto removes only packages listed here.
	 */
	private ArrayList autoRegisteredPackages = new ArrayList();
	/**
	 * Package name to label; an empty label makes getAppList hide the package while it is not
	 * installed.
	 */
	private HashMap appDisplayNames = new HashMap();
	private static String logTag = "VideoControllerBase";
	/**
	 * Chosen per customer ID in initVideoFactory; findController and reorderByChannel both depend
	 * on it, so it must be set before either runs.
	 */
	private String channelPackage = null;//渠道应用
	private static VideoControllerBase instance = null;
	/**
	 * Set by setCustomerID; initTask passes it to initVideoFactory and getUpdateUrl builds its
	 * customer-specific address from it.
	 */
	private String customerId = null;
	/**
	 * Cleared only by applyChannelFlags. initVideoFactory never sets it back to true, so once
	 * cleared it stays false for this instance.
	 */
	private boolean autoSearchEnabled = true;
	/**
	 * When true, controllers are created only for installed packages, although each package is
	 * still added to the registry and label map.
	 */
	private boolean installCheckEnabled = false;
	
	/**
	 * Field initializers already create these collections; the constructor sets them again to the
	 * same empty state.
	 */
	private VideoControllerBase(Context context) {
		this.context = context;
		this.currentVideo = null;
		this.suggestedApps = new ArrayList();
		this.appControllers = new HashMap();
		this.registeredPackages = new ArrayList();
		this.autoRegisteredPackages = new ArrayList();
		this.appDisplayNames = new HashMap();

		// Install checks are enabled only when the host package's own version code is at least
		// 14306.
		if (BaseUtils.getPackageVersionCode(this.context, this.context.getPackageName()) >= 14306)
			this.installCheckEnabled = true;
	}

	/**
	 * Lazy creation; calls after the first ignore their context argument.
	 */
	public static VideoControllerBase getInstance(Context context) {
		if (instance == null) {
			instance = new VideoControllerBase(context);
		}
		return instance;
	}

	//检查该应用是否在注册应用列表中
	public boolean checkCategory(Context context, String category) {
		if (TextUtils.isEmpty(category))
			return false;

		if (registeredPackages == null)
			return false;

		try {
			int i = 0;

			while (i < registeredPackages.size()) {
				String prog = (String) registeredPackages.get(i);

				if (!TextUtils.isEmpty(prog) && prog.equals(category)) {
					return true;
				}

				i++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
	
	/**
	 * Returns installed registered packages first, then uninstalled ones that have a non-empty
	 * label, each group in registry order. Example: registry [A installed, label ""; B not
	 * installed, label "x"; C not installed, label ""] gives [A, B].
	 */
	public ArrayList<String> getAppList() {
		MyLog.d(logTag, "getAppList");
		ArrayList<String> list = new ArrayList<String>();

		for (int i = 0; i < registeredPackages.size(); ++i) {
			String app = (String) registeredPackages.get(i);

			if (BaseUtils.checkPackageInstalled(context, app))
				list.add(app);
		}

		for (int i = 0; i < registeredPackages.size(); ++i) {
			String app = (String) registeredPackages.get(i);

			if (!BaseUtils.checkPackageInstalled(context, app)) {
				if (!TextUtils.isEmpty((String) appDisplayNames.get(app))) {
					list.add(app);
				}
			}
		}

		return list;
	}
	
	/**
	 * Returns the live label map itself, so callers that change it change the registry's labels.
	 */
	public HashMap<String, String> getAppListMap() {
		MyLog.d(logTag, "getAppListMap");
		return appDisplayNames;
	}

	//判断设备是否有视频类应用
	public boolean hasVideoApp(String category) {
		if (currentVideo != null) {
			return currentVideo.isAvailable();
		} else {
			return false;
		}
	}

	/**
	 * Posting to the main looper makes registration run on the main thread. It uses the stored
	 * customerId, so setCustomerID must come first for a customer-specific setup.
	 */
	public void initTask() {
		try {
			Handler handler = new Handler(Looper.getMainLooper());
			Runnable task = new Runnable() {
				@Override
				public void run() {
					MyLog.d(logTag, "init task");
					initVideoFactory(context, customerId);
				}
			};
			handler.post(task);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every collection is cleared first, so repeated calls rebuild the registry from scratch. The
	 * order of the registrations below sets each package's default priority in registeredPackages.
	 */
	public void initVideoFactory(Context context, String customerID) {
		MyLog.d(logTag, "initVideoFactory," + customerID);
		this.suggestedApps.clear();
		this.appControllers.clear();
		this.registeredPackages.clear();
		this.autoRegisteredPackages.clear();
		this.appDisplayNames.clear();

		// An empty argument falls back to the device channel ID; the equals calls below need this
		// value to be non-null.
		String customerId = customerID;
		if (TextUtils.isEmpty(customerID)) {
			customerId = BaseUtils.getChannelID(this.context);
		}

		// GitvDemo
		VideoController c = new BasicVideoFactory().create(this.context);
		String category = "com.gitvdemo.video";
		c.setPackageName(category);
		this.appControllers.put(category, c);
		this.registeredPackages.add(category);
		this.appDisplayNames.put(category, "银河奇异果[语音版]");

		// 腾讯视频
		c = new KtcpVideoFactory().create(this.context);
		category = "com.ktcp.video";
		this.appControllers.put(category, c);
		this.registeredPackages.add(category);
		this.appDisplayNames.put(category, "云视听极光");

		category = "com.ktcp.tvvideo";
		this.appControllers.put(category, c);
		this.registeredPackages.add(category);
		this.appDisplayNames.put(category, "云视听极光TV");

		category = "com.ktcp.svideo";
		this.appControllers.put(category, c);
		this.registeredPackages.add(category);
		this.appDisplayNames.put(category, "云视听极光极速版");


		// Recurring pattern: a controller is built only when install checks are off or the package
		// is installed, but the package is always registered with an empty label.
		category = "com.qiyi.video.pad";
		if (!installCheckEnabled || (installCheckEnabled && BaseUtils.checkPackageInstalled(context, "com.qiyi.video.pad"))) {
			c = new QiyiVideoFactory().create(this.context);
			this.appControllers.put(category, c);
		}
		this.registeredPackages.add(category);
		this.appDisplayNames.put(category, "");

		category = "com.qiyi.video";
		if (!installCheckEnabled || (installCheckEnabled && BaseUtils.checkPackageInstalled(context, "com.qiyi.video"))) {
			c = new QiyiVideoFactory().create(this.context);
			c.setPackageName(category);
			this.appControllers.put(category, c);
		}
		this.registeredPackages.add(category);
		this.appDisplayNames.put(category, "");

		
		category = "com.huanwang.activityapi";
		if (!installCheckEnabled || (installCheckEnabled && BaseUtils.checkPackageInstalled(context, "com.huanwang.activityapi"))) {
			c = new BasicVideoFactory().create(this.context);
			c.setPackageName(category);
			this.appControllers.put(category, c);
		}
		this.registeredPackages.add(category);
		this.appDisplayNames.put(category, "");

		// 银河奇异果TV
		c = new WeihaoVideoFactory().create(this.context);
		// The channel package starts at the default, is replaced for four customer IDs, and falls
		// back to the default when the chosen package is not installed. Example: customer "080093"
		// without its package installed ends with the default package.
		category = "com.gitvvideo.weihaoapk";
		this.channelPackage = category;
		if (customerId.equals("080087")) {
			category = "com.qiyivideo.sibichi";
			this.channelPackage = category;
		} else if (customerId.equals("080088")) {
			category = "com.qiyivideo.sibichi";
			this.channelPackage = category;
		} else if (customerId.equals("080093")) {
			category = "com.gitvvideo.iqyzhineng";
			this.channelPackage = category;
		} else if (customerId.equals("080226")) {
			category = "com.gitvvideo.shanghaishijiu";
			this.channelPackage = category;
		}
		if (!BaseUtils.checkPackageInstalled(this.context, this.channelPackage)) {
			category = "com.gitvvideo.weihaoapk";
			this.channelPackage = category;
		}
		c.setPackageName(category);
		this.appControllers.put(category, c);
		this.registeredPackages.add(category);
		this.appDisplayNames.put(category, "银河奇异果TV");

		// 乐视频/万象搜索
		c = new LetvVideoFactory().create(this.context);
		category = "com.letv.leso";
		c.setPackageName(category);
		this.appControllers.put(category, c);
		this.registeredPackages.add(category);
		this.appDisplayNames.put(category, "乐视频/万象搜索");

		// CIBN
		c = new CibnVideoFactory().create(this.context);
		category = "com.cibn.tv";
		this.appControllers.put(category, c);
		this.registeredPackages.add(category);
		this.appDisplayNames.put(category, "CIBN酷喵");

		// 云视听小电视
		c = new YstVideoFactory().create(this.context);
		category = "com.xiaodianshi.tv.yst";
		this.appControllers.put(category, c);
		this.registeredPackages.add(category);
		this.appDisplayNames.put(category, "云视听小电视");

		// 南瓜电影
		c = new VcinemaVideoFactory().create(this.context);
		category = "com.vcinema.client.tv";
		this.appControllers.put(category, c);
		this.registeredPackages.add(category);
		this.appDisplayNames.put(category, "南瓜电影");

		category = "com.youku.taitan.tv";
		if (!installCheckEnabled || (installCheckEnabled && BaseUtils.checkPackageInstalled(context, "com.youku.taitan.tv"))) {
			c = new CibnVideoFactory().create(this.context);
			c.setPackageName(category);
			this.appControllers.put(category, c);
		}
		this.registeredPackages.add(category);
		this.appDisplayNames.put(category, "");

		// 云视听悦厅TV
		c = new SohuVideoFactory().create(this.context);
		category = "com.sohuott.tv.vod";
		this.appControllers.put(category, c);
		this.registeredPackages.add(category);
		this.appDisplayNames.put(category, "云视听悦厅TV");

		category = "com.sohuott.tv.lite";
		if (!installCheckEnabled || (installCheckEnabled && BaseUtils.checkPackageInstalled(context, "com.sohuott.tv.lite"))) {
			c = new SohuVideoFactory().create(this.context);
			c.setPackageName(category);
			this.appControllers.put(category, c);
		}
		this.registeredPackages.add(category);
		this.appDisplayNames.put(category, "");

		// Unlike its neighbours, this package is registered only when installed, whether or not
		// install checks are enabled.
		if (BaseUtils.checkPackageInstalled(this.context, "com.bestv.ott")) {
			c = new BestvVideoFactory().create(this.context);
			category = "com.bestv.ott";
			c.setPackageName(category);
			this.appControllers.put(category, c);
			this.registeredPackages.add(category);
			this.appDisplayNames.put(category, "视频");
		}

		// 橙子瓣瓣
		c = new BestvVideoFactory().create(this.context);
		category = "tv.fun.orgban";
		c.setPackageName(category);
		this.appControllers.put(category, c);
		this.registeredPackages.add(category);
		this.appDisplayNames.put(category, "橙子瓣瓣");

		category = "tv.huashi.jetsenx.jetsenfilx.hdtv";
		if (!installCheckEnabled || (installCheckEnabled && BaseUtils.checkPackageInstalled(this.context, "tv.huashi.jetsenx.jetsenfilx.hdtv"))) {
			c = new JetsenVideoFactory().create(this.context);
			c.setPackageName(category);
			this.appControllers.put(category, c);
		}
		this.registeredPackages.add(category);
		this.appDisplayNames.put(category, "");

		// 当贝视频
		c = new DangbeiVideoFactory().create(this.context);
		// The package name comes from the controller itself rather than a literal.
		category = c.getPackageName();
		this.appControllers.put(category, c);
		this.appDisplayNames.put(category, "当贝视频");

		// Inserting at index 0 places this package ahead of everything registered so far. That
		// happens for three customer IDs or when the package is installed; otherwise it is
		// appended.
		if (customerId.equals("080100") || customerId.equals("080103") || customerId.equals("080120")) {
			this.registeredPackages.add(0, category);
		} else if (BaseUtils.checkPackageInstalled(this.context, category)) {
			this.registeredPackages.add(0, category);
		} else {
			this.registeredPackages.add(category);
		}

		category = "com.tvxm.launcher";
		if (!installCheckEnabled || (installCheckEnabled && BaseUtils.checkPackageInstalled(context, "com.tvxm.launcher"))) {
			c = new BasicVideoFactory().create(this.context);
			c.setPackageName(category);
			this.appControllers.put(category, c);
		}
		this.registeredPackages.add(category);
		this.appDisplayNames.put(category, "");
		
		category = "com.haiyin.ynnmovie";
		if (!installCheckEnabled || (installCheckEnabled && BaseUtils.checkPackageInstalled(context, "com.haiyin.ynnmovie"))) {
			c = new YnnVideoFactory().create(this.context);
			this.appControllers.put(category, c);
		}
		this.registeredPackages.add(category);
		this.appDisplayNames.put(category, "");

		// From here the helpers deduplicate against the registry. registerNewApp uses
		// AppVideoFactory, registerApp and registerDefaultApp use PlainVideoFactory, and
		// registerPreinstalledApp uses PresetVideoFactory.
		String appPackage = "com.bcy.tv";
		registerPreinstalledApp(appPackage);

		appPackage = "com.bcy.app";
		registerNewApp(appPackage, null);

		appPackage = "com.jh2.tv";
		registerNewApp(appPackage, null);
		appPackage = "com.movienn.video";
		registerNewApp(appPackage, null);

		appPackage = "com.centent.buou";
		// Plain controller that is given needDelay true and a delay of 2000.
		registerApp(appPackage, false, true, 2000);

		appPackage = "com.huawei.himovceie";
		registerDefaultApp(appPackage);

		appPackage = "com.fanty.anoid.tw";
		registerApp(appPackage, false, true, 2000);

		appPackage = "com.cupfox.android.tv";
		registerApp(appPackage, false, true, 2000);

		appPackage = "com.phoenix.tv";
		registerDefaultApp(appPackage);

		appPackage = "com.yingshidaquan.h0";
		registerApp(appPackage, false, true, 2000);
		
		appPackage = "com.yingshida.quan";
		registerApp(appPackage, false, true, 2000);

		appPackage = "com.ella.tvbox";
		registerDefaultApp(appPackage);

		appPackage = "com.senmang.CatBox";
		registerDefaultApp(appPackage);

		appPackage = "com.senmang.itvbox";
		registerDefaultApp(appPackage);
		
		appPackage = "com.centent.jiujiu";
		registerDefaultApp(appPackage);
		
		appPackage = "com.mygithub0.tvbox0.osdX";
		registerDefaultApp(appPackage);
		
		appPackage = "com.keyunsoftware.cc";
		registerDefaultApp(appPackage);
			
		appPackage = "com.huaxisoftware.cc";
		registerDefaultApp(appPackage);
		
		appPackage = "android.dazhongys.tvapp";
		registerDefaultApp(appPackage);
		
		appPackage = "com.zjystv.tv";
		registerDefaultApp(appPackage);
		
		appPackage = "com.shenma.yuyingtv";
		registerDefaultApp(appPackage);
		
		appPackage = "com.hsysyy.cn";
		registerDefaultApp(appPackage);
		
		appPackage = "com.yingku.yibannbdeyx.tw";
		registerDefaultApp(appPackage);
		
		// Back to direct appends without a duplicate check, as in the earlier hard-coded blocks.
		category = "com.chengchengtv.appsj";
		if (!installCheckEnabled || (installCheckEnabled && BaseUtils.checkPackageInstalled(context, "com.chengchengtv.appsj"))) {
			c = new AppsjVideoFactory().create(this.context);
			this.appControllers.put(category, c);
		}
		this.registeredPackages.add(category);
		this.appDisplayNames.put(category, "");

		category = "com.gaoqingyingshitv.appsj";
		if (!installCheckEnabled || (installCheckEnabled && BaseUtils.checkPackageInstalled(context, "com.gaoqingyingshitv.appsj"))) {
			c = new AppsjVideoFactory().create(this.context);
			c.setPackageName(category);
			this.appControllers.put(category, c);
		}
		this.registeredPackages.add(category);
		this.appDisplayNames.put(category, "");

		category = "com.xingxingshipintv.appsj";
		if (!installCheckEnabled || (installCheckEnabled && BaseUtils.checkPackageInstalled(context, "com.xingxingshipintv.appsj"))) {
			c = new AppsjVideoFactory().create(this.context);
			c.setPackageName(category);
			this.appControllers.put(category, c);
		}
		this.registeredPackages.add(category);
		this.appDisplayNames.put(category, "");

		appPackage = "com.sytvpro.tv";
		registerPreinstalledApp(appPackage);
		
		appPackage = "com.htyy.tv";
		registerPreinstalledApp(appPackage);
		
		appPackage = "com.yssp.tv";
		registerPreinstalledApp(appPackage);
		
		appPackage = "com.qysj.tv";
		registerPreinstalledApp(appPackage);

		// 注册系统中声明的视频类应用
		registerOpenVideoApps();
		// registerPresetApps has no try block of its own, so an exception there ends
		// initialization before the channel flags and reordering below are applied.
		registerPresetApps();
		registerPreinstalledApps();

		// Flags go first. Any reordering exception is caught and logged, which keeps the rebuilt
		// registry in place.
		applyChannelFlags(customerId);
		try {
			this.reorderByChannel(customerId);
		} catch (Exception e) {
			MyLog.d(logTag, e.getMessage());
		}
	}

	/**
	 * Does nothing until openVideo or a search has set a controller.
	 */
	public void nextVideo() {
		if (this.currentVideo != null) {
			this.currentVideo.playNext();
		}
	}

	public boolean openByActorName(String actorName) {
		MyLog.d(logTag, "openByActorName:" + actorName);
		if (this.currentVideo != null)
			return this.currentVideo.searchActor(actorName);

		return false;
	}

	/**
	 * Resolves a controller only when none is set. Later calls reuse it even if the saved default
	 * changes, and a package without a controller (skipped by install checks) leaves currentVideo
	 * null.
	 */
	public void openVideo() {
		if (this.currentVideo == null) {
			String defaultPackage = loadDefaultPackage();

			if (TextUtils.isEmpty(defaultPackage)) {
				defaultPackage = findInstalledPackage();
			}

			if (!TextUtils.isEmpty(defaultPackage)) {
				this.currentVideo = (VideoController) appControllers.get(defaultPackage);
			}
		}

		if (this.currentVideo != null) {
			this.currentVideo.openVideo();
		}
	}

	public void preVideo() {
		if (this.currentVideo != null) {
			this.currentVideo.playPrevious();
		}
	}

	//注册自定义应用
	public boolean registerNewApp(String packageName, String category) {
		// Logs only the last third of the name. Example: a 12-character name gives substring(8),
		// which is its final 4 characters.
		MyLog.d(logTag, "register new app: **" + packageName.substring(packageName.length()
								* 2 / 3));

		if (TextUtils.isEmpty(packageName))
			return false;

		// A package that is already registered also returns true, so only an empty name yields
		// false.
		for (int i = 0; i < this.registeredPackages.size(); ++i) {
			String app = (String) this.registeredPackages.get(i);

			if (app.equals(packageName)) {
				MyLog.d(logTag, "this package has been registered");
				return true;
			}
		}

		if (!installCheckEnabled || (installCheckEnabled && BaseUtils.checkPackageInstalled(context, packageName))) {
			VideoController c = new AppVideoFactory().create(this.context);
			this.appControllers.put(packageName, c);
			c.setPackageName(packageName);
			// Callers in this class pass null for the title.
			c.setTitle(category);
		}
		this.registeredPackages.add(packageName);
		this.appDisplayNames.put(packageName, "");
		
		return true;
	}

	/**
	 * Order: port search for an unregistered category, then a controller lookup, then a second
	 * port search, then the install prompt. rawName must be non-null because it is lowercased
	 * first.
	 */
	public boolean searchByRawName(String category, String rawName) {
		String lowName = rawName.toLowerCase();
		MyLog.d(logTag, "searchByRawName:" + lowName);

		VideoController controller;
		// A successful port search for an unregistered category registers it through
		// registerAutoApp, so later searches for that category go to the controller lookup.
		if (autoSearchEnabled && !TextUtils.isEmpty(category) && !checkCategory(context, category)) {
			boolean isSearching = VideoUtils.searchVideoViaPorts(this.context, category, lowName);
			if (isSearching) {
				registerAutoApp(category);
				return true;
			}
		}

		// The assignment stores the lookup result in currentVideo even when it is null, clearing
		// any earlier choice.
		if ((currentVideo = findController(category, lowName)) != null) {
			controller = currentVideo;
			// Runs only for a category that is not registered, including an empty one. While the
			// controller reports installing, its launching flag is cleared and the calling thread
			// sleeps: 500 ms with no category, otherwise the controller delay with a floor of 1000
			// ms. Example: a delay of 300 sleeps 1000; a delay of 2000 sleeps 2000.
			if (!checkCategory(context, category)) {
				try {
					if (controller.isInstalling()) {
						controller.setLaunching(false);
						if (TextUtils.isEmpty(category)) {
							Thread.sleep(500);
						} else {
							long delay = controller.getDelay();
							delay = delay < 1000 ? 1000 : delay;
							Thread.sleep(delay);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return controller.search(category, lowName);
		}
		
		// Second port search, this time for a category that may be empty; only a non-empty
		// category is auto-registered.
		if (autoSearchEnabled) {
			boolean isSearching = VideoUtils.searchVideoViaPorts(this.context, category, lowName);
			if (isSearching) {
				if (!TextUtils.isEmpty(category)) {
					registerAutoApp(category);
				}
			
				return true;
			}
		}

		// Speaks a notice and starts the install service. Host version codes above 14026 use the
		// overload that also passes a title.
		String url = getUpdateUrl();
		if (!TextUtils.isEmpty(url)) {
			WordsUtils.sendAudioTextToSynthesizerService(this.context, "抱歉，该设备未添加电影电视剧语音功能！");

			if (BaseUtils.getPackageVersionCode(this.context, this.context.getPackageName()) > 14026) {
				BaseUtils.startAppInstallServiceForce(this.context, url, "下载视频软件");
			} else {
				BaseUtils.startAppInstallServiceForce(this.context, url);
			}

			return true;
		}

		return false;
	}

	/**
	 * Only stores the value; it takes effect at the next initTask or getUpdateUrl call.
	 */
	public void setCustomerID(String customerId) {
		this.customerId = customerId;
	}

	/**
	 * Removes the package from all three structures. ArrayList.remove(Object) drops only the first
	 * match, an absent package still returns true, and currentVideo is not touched.
	 */
	public boolean unregisterApp(String packageName) {
		MyLog.d(logTag, "unregister app:" + packageName);

		if (TextUtils.isEmpty(packageName))
			return false;

		try {
			this.appControllers.remove(packageName);
			this.registeredPackages.remove(packageName);
			this.appDisplayNames.remove(packageName);

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Limits removal to packages added by registerAutoApp, so built-in registrations survive this
	 * call.
	 */
	public void unregisterAppAuto(String packageName) {
		if (TextUtils.isEmpty(packageName))
			return;

		if (this.autoRegisteredPackages.contains(packageName)) {
			this.autoRegisteredPackages.remove(packageName);
			this.unregisterApp(packageName);
		}
	}
	
	/**
	 * The list is cleared before copying, so if copying throws (for example on a null argument)
	 * the suggested list is left empty.
	 */
	public void updateSuggestedAppList(ArrayList<String> appList) {
		String app;

		try {
			this.suggestedApps.clear();

			for (int i = 0; i < appList.size(); ++i) {
				app = appList.get(i);
				this.suggestedApps.add(app);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Skips registered names. top inserts at index 0, giving the package first priority in
	 * findInstalledPackage and getAppList.
	 */
	private void registerApp(String packageName, boolean top, boolean needDelay, long delay) {
		if (this.registeredPackages.contains(packageName))
			return;

		VideoController c;
		if (!installCheckEnabled || (installCheckEnabled && BaseUtils.checkPackageInstalled(context, packageName))) {
			c = new PlainVideoFactory().create(this.context);
			c.setPackageName(packageName);
			c.setNeedDelay(needDelay);
			c.setDelay(delay);
			this.appControllers.put(packageName, c);
		}

		if (top) {
			this.registeredPackages.add(0, packageName);
		} else {
			this.registeredPackages.add(packageName);
		}

		this.appDisplayNames.put(packageName, "");
	}
	
	/**
	 * Same as registerApp, but the controller keeps the factory's own delay settings.
	 */
	private void registerAppInternal(String packageName, boolean top) {
		String category = packageName;
		if (this.registeredPackages.contains(category))
			return;

		VideoController c;
		if (!installCheckEnabled || (installCheckEnabled && BaseUtils.checkPackageInstalled(context, category))) {
			c = new PlainVideoFactory().create(this.context);
			c.setPackageName(category);
			this.appControllers.put(category, c);
		}

		if (top) {
			this.registeredPackages.add(0, category);
		} else {
			this.registeredPackages.add(category);
		}

		this.appDisplayNames.put(category, "");
	}

	/**
	 * The package is recorded as auto-registered before the install check, so unregisterAppAuto
	 * can remove it even when no controller was created.
	 */
	private void registerAutoApp(String packageName) {
		String category = packageName;
		if (TextUtils.isEmpty(category))
			return;

		if (this.autoRegisteredPackages.contains(category)) {
			return;
		}

		if (this.registeredPackages.contains(category))
			return;

		this.autoRegisteredPackages.add(category);
		VideoController c;
		if (!installCheckEnabled || (installCheckEnabled && BaseUtils.checkPackageInstalled(context, category))) {
			c = new PlainVideoFactory().create(this.context);
			c.setPackageName(category);
			this.appControllers.put(category, c);
		}
		
		this.registeredPackages.add(category);
		this.appDisplayNames.put(category, "");
	}

	private void registerDefaultApp(String packageName) {
		registerAppInternal(packageName, false);
	}

	/**
	 * Each listed package goes through registerNewApp. Per-item exceptions are swallowed so one
	 * bad entry does not stop the rest.
	 */
	private void registerOpenVideoApps() {
		MyLog.d(logTag, "register all open video");
		String category;

		try {
			List packageList = VideoUtils.listPackagesByValue(this.context, 8);

			if ((packageList == null) || (packageList.isEmpty())) {
				MyLog.d(logTag, "no app :" + 8L);
				return;
			}

			for (int i = 0; i < packageList.size(); i++) {
				category = (String) packageList.get(i);

				try {
					registerNewApp(category, null);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each listed package is appended through registerDefaultApp; an empty or null list only logs.
	 */
	private void registerPresetApps() {
		List packages;

		packages = VideoUtils.listPackagesByValue(this.context, 1);
		if ((packages == null) || (packages.isEmpty())) {
			MyLog.d(logTag, "no app :1");
			return;
		}
		
		int j = 0;

		while (j < packages.size()) {
			String target = (String) packages.get(j);
			registerDefaultApp(target);
			++j;
		}
	}

	/**
	 * Each listed package is appended through registerPreinstalledApp with a Preset controller.
	 */
	private void registerPreinstalledApps() {
		String category;
		int j;
		List packages = VideoUtils.listPackagesByValue(this.context, 2);

		if ((packages == null) || (packages.isEmpty())) {
			MyLog.d(logTag, "no app :2");
			return;
		}

		j = 0;
		
		while (j < packages.size()) {
			category = (String) packages.get(j);
			registerPreinstalledApp(category);
			++j;
		}
	}
	
	/**
	 * Keywords in the name override the passed category. If the override or category has no
	 * controller, a non-empty name falls back to the default package and then to the first
	 * installed registered package. An empty name with no category match returns null.
	 */
	private VideoController findController(String category, String name) {
		VideoController controller = null;//用来初始化currentVideo

		if (!TextUtils.isEmpty(name)) {//如果name不为空
			String lowName = name.toLowerCase();//全部转换为小写

			// The keyword groups are checked in order, so a name matching several groups takes the
			// first.
			if ((lowName.contains("腾讯视频")) || (lowName.contains("云视听极光"))) {//判断腾讯视频或者云视听
				category = "com.ktcp.video";
			} else if ((lowName.contains("爱奇艺")) || (lowName.contains("银河奇异果"))) {//判断爱奇艺或者银河奇异果
				 // Prefers the first hard-coded package, then the channel package, then the
				 // launcher package, each only if installed. If none is installed it returns to
				 // the first package, so the map lookup can still find a controller.
				 if (BaseUtils.checkPackageInstalled(this.context, "com.gitvdemo.video")) {
					 category = "com.gitvdemo.video";
				 } else if (BaseUtils.checkPackageInstalled(this.context, this.channelPackage)) {
					 category = this.channelPackage;
				 } else if (BaseUtils.checkPackageInstalled(this.context, "com.tvxm.launcher")) {
					category = "com.tvxm.launcher";
				} else {
					category = "com.gitvdemo.video";
				}
			} else if ((lowName.contains("优酷")) || (lowName.contains("cibn")) || (lowName.contains("CIBN")) || (lowName.contains("酷喵影视"))) {//判断CIBN或者YOUKU
				category = "com.cibn.tv";// 优酷使用和cibn一样的应用包
			} else if (lowName.contains("南瓜电影")) {
				category = "com.vcinema.client.tv";
			} else if ((lowName.contains("b站")) || (lowName.contains("云视听小电视"))) {
				category = "com.xiaodianshi.tv.yst";
			}
		}

		try {
			if (!TextUtils.isEmpty(category)) {//如果传入类别不为空
				controller = (VideoController) this.appControllers.get(category);
			}
		} catch (Exception e) {
		}

		if (controller != null) {
			return controller;
		}

		if (TextUtils.isEmpty(name)) {
			return null;
		}

		// Reached only with a non-empty name, so a search phrase that matched no category still
		// lands on a default app.
		category = loadDefaultPackage();
		if (TextUtils.isEmpty(category)) {
			category = findInstalledPackage();
		}

		try {
			if (!TextUtils.isEmpty(category)) {
				controller = (VideoController) this.appControllers.get(category);
			}
		} catch (Exception e) {
		}

		return controller;
	}

	/**
	 * Returns the first installed package in registry order, or null. Reordering the registry
	 * changes which app this picks.
	 */
	private String findInstalledPackage() {
		String installedApp = null;

		if ((this.registeredPackages == null) || (this.registeredPackages.isEmpty())) {

		} else {
			int i = 0;

			while (i < this.registeredPackages.size()) {
				String app = (String) this.registeredPackages.get(i);

				if (BaseUtils.checkPackageInstalled(this.context, app)) {
					installedApp = app;
					break;
				}
				++i;
			}

			MyLog.d(logTag, "got installed:" + installedApp);
		}

		return installedApp;
	}

	/**
	 * A saved preference wins; the suggested list is consulted only when it is empty. The result
	 * must be installed, so a saved but uninstalled default returns null without trying the
	 * suggested list.
	 */
	private String loadDefaultPackage() {
		String defaultPackageVideo = new SharedPrefsCtl("com.sellator.aispeech.setting").load(
				this.context, "defaultPackageVideo",
				AppTypeInfo.DEFAULT_PACKAGE_VIDEO);

		MyLog.d(logTag, "default:" + defaultPackageVideo);
		if ((TextUtils.isEmpty(defaultPackageVideo)) && (this.suggestedApps != null)) {
			for (int i = 0; i < this.suggestedApps.size(); ++i) {
				String app = (String) this.suggestedApps.get(i);

				if (BaseUtils.checkPackageInstalled(this.context, app)) {
					defaultPackageVideo = app;
					break;
				}

			}
		}

		if (TextUtils.isEmpty(defaultPackageVideo)) {
			return null;
		}

		if (!BaseUtils.checkPackageInstalled(this.context, defaultPackageVideo)) {
			return null;
		}

		MyLog.d(logTag, "default:" + defaultPackageVideo);

		return defaultPackageVideo;
	}

	private void registerPreinstalledApp(String packageName) {
		registerCustomApp(packageName, false);
	}

	/**
	 * Same registration shape as registerAppInternal, but with a Preset factory controller.
	 */
	private void registerCustomApp(String packageName, boolean top) {
		String category = packageName;
		if (this.registeredPackages.contains(category))
			return;

		VideoController c;
		if (!installCheckEnabled || (installCheckEnabled && BaseUtils.checkPackageInstalled(context, category))) {
			c = new PresetVideoFactory().create(this.context);
			c.setPackageName(category);
			this.appControllers.put(category, c);
		}

		if (top) {
			this.registeredPackages.add(0, category);
		} else {
			this.registeredPackages.add(category);
		}

		this.appDisplayNames.put(category, "");
		
	}

	/**
	 * Each move removes the first occurrence, then inserts at index 0, so the package moved last
	 * ends up first. ArrayList.add runs even when remove found nothing, which can put a package
	 * into the registry that has no controller.
	 */
	private void reorderByChannel(String customerId){
		if (TextUtils.isEmpty(customerId)) {
			return;
		}

		if (customerId.equals("080142")) {
			this.registeredPackages.remove("com.ktcp.tvvideo");
			this.registeredPackages.add(0, "com.ktcp.tvvideo");
			this.registeredPackages.remove("com.ktcp.video");
			this.registeredPackages.add(0, "com.ktcp.video");
		}
		if (customerId.equals("080204")) {
			this.registeredPackages.remove("com.keyunsoftware.cc");
			this.registeredPackages.add(0, "com.keyunsoftware.cc");
		}
		if (customerId.equals("080316")) {
			this.registeredPackages.remove("com.hsysyy.cn");
			this.registeredPackages.add(0, "com.hsysyy.cn");
		}
		//Move sohu lite, vcinema and ktcp to top
		if (customerId.equals("080221") || customerId.equals("080279") || customerId.equals("080281") || customerId.equals("080267")) {
			this.registeredPackages.remove("com.sohuott.tv.lite");
			this.registeredPackages.remove("com.vcinema.client.tv");
			this.registeredPackages.remove("com.ktcp.video");
			this.registeredPackages.add(0, "com.ktcp.video");
			this.registeredPackages.add(0, "com.vcinema.client.tv");
			this.registeredPackages.add(0, "com.sohuott.tv.lite");
		}

		//Move cibn and other selected apps to top
		if (customerId.equals("080193")) {
			this.registeredPackages.remove("com.cibn.tv");
			this.registeredPackages.add(0, "com.cibn.tv");
			this.registeredPackages.remove("com.ktcp.svideo");
			this.registeredPackages.add(0, "com.ktcp.svideo");
			this.registeredPackages.remove("com.vcinema.client.tv");
			this.registeredPackages.add(0, "com.vcinema.client.tv");
			this.registeredPackages.remove("tv.fun.orgban");
			this.registeredPackages.add(0, "tv.fun.orgban");
			this.registeredPackages.remove("com.shenma.yuyingtv");
			this.registeredPackages.add(0, "com.shenma.yuyingtv");
		}
		
		//乐视视频top
		if (customerId.equals("080207") || customerId.equals("080276")) {
			this.registeredPackages.remove("com.letv.leso");
			this.registeredPackages.add(0, "com.letv.leso");
		}
		// Move channel package to the end
		if (customerId.equals("080118")) {
			this.registeredPackages.remove(this.channelPackage);
			this.registeredPackages.add(this.channelPackage);
		}

		if (customerId.equals("080270")) {
			this.registeredPackages.remove("tv.huashi.jetsenx.jetsenfilx.hdtv");
			this.registeredPackages.add(0, "tv.huashi.jetsenx.jetsenfilx.hdtv");
		}
	}

	/**
	 * A null ID is ignored; only one customer ID disables the port-search fallback in
	 * searchByRawName.
	 */
	private void applyChannelFlags(String customerId) {
		if (customerId == null)
			return;

		if (customerId.equals("080208")) {
			this.autoSearchEnabled = false;
		}
	}

	/**
	 * Starts with the default address. The customer-specific address replaces it only when the
	 * stored customerId is non-empty and VideoUtils.isUrlReachable accepts it with the argument
	 * 200. The channel ID that initVideoFactory may fall back to is not used here.
	 */
	private String getUpdateUrl() {
		String url = "http://apps.example/apks/preinstall/default/video/update.xml";

		if (!TextUtils.isEmpty(this.customerId)) {
			String customerUrl = "http://apps.example/apks/preinstall/default/video/" + this.customerId + "/update.xml";

			if (VideoUtils.isUrlReachable(customerUrl, 200))
				url = customerUrl;
		}

		return url;
	}

}
