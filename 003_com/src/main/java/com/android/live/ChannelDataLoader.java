/*
 * Keeps one package's data file and its channel info XML current in the app cache. run() checks
 * the host version code and a busy flag, then calls checkAndUpdate(). That method builds the info
 * URL and downloads only when the live data file is missing or the remote version is newer.
 * downloadUpdate() puts both files in a temp subfolder, and only then are the live copies
 * replaced. The fields updateUrl and downloadFileName carry state between these steps.
 * setPackageName and setFileName must be called before run, or buildUpdateUrl returns null and
 * nothing happens.
 */
package com.android.live;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.download.Downloader;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.update.UpdateInfo;
import com.sellator.aispeech.update.UpdateInfoProvider;
import com.sellator.aispeech.utils.Md5Utils;

import java.io.File;
import java.io.FileInputStream;

public class ChannelDataLoader implements Runnable {
	private Context context = null;
	private String packageName = null;
	private String fileName = null;
	private String channelInfoFileName = null;
	private String updateUrl = null;
	private String cacheDir = null;
	private String downloadFileName = null;
	/**
	 * Set around checkAndUpdate in run, so a run call made while another is active returns at
	 * once; the flag is cleared after checkAndUpdate returns, which catches its own exceptions.
	 */
	private boolean taskRunning = false;
	public ChannelDataLoader(Context ctx) {
		this.context = ctx;
		// Ends with a separator, so paths such as cacheDir + packageName + "/temp/" join directly.
		this.cacheDir = context.getCacheDir().getAbsolutePath() + File.separator;
		packageName = "";
		fileName = "";
		downloadFileName = "";
		// One name is used for the URL's last segment, the temp copy and the live copy of the
		// version XML.
		this.channelInfoFileName = "channel_info_update.xml";
	}
	/**
	 * download the data file and the channel info file into the temp folder,
	 * verifying the data file's md5.
	 */
	private boolean downloadUpdate() {
		try {
			// Cleared at the start of each attempt and then set from the last path segment of the
			// remote URL, e.g. a URL ending "/x/pack_2.zip" gives "pack_2.zip".
			downloadFileName = "";
			UpdateInfo remoteInfo = UpdateInfoProvider.getUpdateInfo(updateUrl);
			if (remoteInfo != null) {
				/* download newer data file for update*/
				String downURL = remoteInfo.getUrl();
				String md5 = remoteInfo.getMd5();

				String saveDir = cacheDir + packageName + "/temp/";
				downloadFileName = downURL.substring(downURL.lastIndexOf('/') + 1);
				String tempFile = saveDir + downloadFileName;
				BaseUtils.deleteFile(tempFile);
				Thread.sleep(1000);
				// The size is the one Downloader reports before downloading; zero or less means it
				// could not be learned, and the update is abandoned.
				int filesize = downloadFile(context, downURL, saveDir,1, true);
				
				if (filesize <= 0)
					return false;
				
				/* wait for download done */
				int time = 0;
				// Polls every 6 s, at most 100 times (10 minutes), until the file's byte count
				// equals the expected size; on timeout it still goes on to the MD5 check.
				while (time < 100) {
					Thread.sleep(6000);
					time++;
					File file = new File(saveDir + downloadFileName);
					if (!file.exists())
						continue;
					FileInputStream in = new FileInputStream(file);
					int size = in.available();
					in.close();
					if (size == filesize) {
						break;
					}
				}
				/* check file md5 */
				String fileMd5 = Md5Utils.getFileMD5(new File(saveDir + downloadFileName)).toUpperCase();
				String md5UpperCase = md5.toUpperCase();
				MyLog.d("LiveFilesUpdate", "file package md5:" + fileMd5 + ", request md5:" + md5UpperCase);
				// Containment test on upper-cased strings, so the remote md5 field may hold text
				// around the hash; an empty computed hash is refused.
				if (!fileMd5.isEmpty() && md5UpperCase.contains(fileMd5)) {
					/* get ChannelList url for channel info file */
					String channelListUrl = updateUrl;
					BaseUtils.deleteFile(saveDir + channelInfoFileName);
					Thread.sleep(1000);
					// Fetches the version XML itself into the same temp folder; the return value
					// is ignored and success is judged by whether the saved XML parses after the
					// wait.
					downloadFile(context, channelListUrl, saveDir,1, true);
					Thread.sleep(5000);
					return UpdateInfoProvider.getUpdateInfoLocal(saveDir + channelInfoFileName) != null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns null unless both names are set. The probe request only logs on failure, and its
	 * exceptions are ignored, so the same URL is returned either way.
	 */
	private String buildUpdateUrl() {
		if (TextUtils.isEmpty(this.packageName) || TextUtils.isEmpty(this.fileName)) {
			return null;
		}
		
		String url = "http://ad.data.example/apks/preinstall/" +
				packageName +
				File.separator +
				this.channelInfoFileName;
		/* check url is valid */
		try {
			if (UpdateInfoProvider.getUpdateInfo(url) == null) {
				MyLog.d("AISpeech", "got file update channel failed, use default url");
			}
		} catch (Exception e) {
		}
		
		return url;
	}
	
	public synchronized void checkAndUpdate() {
		try {
			// Nothing is done with the screen off or no network.
			if (!BaseUtils.isScreenOn(context) || !BaseUtils.isNetworkAvailable(context)) {
				return;
			}
			this.updateUrl = buildUpdateUrl();
			if (TextUtils.isEmpty(updateUrl)) {
				return;
			}
			/* check if the data file exists, or need to update */
			boolean needDownload = false;
			
			try {
				// An exception here leaves needDownload false, so the decision falls to the
				// version check.
				if (!BaseUtils.checkFileIsExist(cacheDir + packageName + File.separator + fileName)) {
					needDownload = true;
				}
			} catch (Exception e) {
			}

			if (!needDownload) {
				needDownload = isUpdateNeeded();
			}
			/* if need download, download file and update*/
			if (needDownload) {
				if (downloadUpdate()) {
					/* remove old src file */
					BaseUtils.deleteFile(cacheDir + packageName + File.separator + fileName);
					BaseUtils.deleteFile(cacheDir + packageName + File.separator + channelInfoFileName);
					Thread.sleep(3000);
					/* move new file to src path if download file successed */
					BaseUtils.copyFile(cacheDir + packageName + "/temp/" + downloadFileName,
							cacheDir + packageName + File.separator + fileName);
					BaseUtils.copyFile(cacheDir + packageName + "/temp/" + channelInfoFileName,
							cacheDir + packageName + File.separator + channelInfoFileName);
					Thread.sleep(1000);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	@Override
	public void run() {
		// The running app's own version code; below 14130 no update is tried.
		int curVerCode = BaseUtils.getPackageVersionCode(this.context, this.context.getPackageName());
		if (curVerCode < 14130) {
			MyLog.e("LiveFilesUpdate", "ai version is too old, please update ai app");
			return;
		}
		
		if (taskRunning) {
			MyLog.d("LiveFilesUpdate", "The last task is not finished yet. Just return.");
			return;
		}
		
		taskRunning = true;
		checkAndUpdate();
		taskRunning = false;
	}
	
	/**
	 * The remote minimum version has its dots stripped before parsing, e.g. "1.4.13" becomes 1413,
	 * and is compared with this app's versionCode. If the package lookup fails, the download stays
	 * allowed. A missing local XML leaves the current version "", which any nonzero remote version
	 * beats.
	 */
	private boolean isUpdateNeeded() {
		try {
			boolean needUpdate = false;
			UpdateInfo remoteInfo = UpdateInfoProvider.getUpdateInfo(this.updateUrl);
			if (remoteInfo != null) {
				String latestVersion = remoteInfo.getVersion();
				String minAiVer = remoteInfo.getMinAiVersion();
				if (!TextUtils.isEmpty(minAiVer)) {
					minAiVer = minAiVer.replace(".", "");
				}
				int minVerCode = BaseUtils.parseString2Int(minAiVer);
				boolean canDownload = true;
				try {
					PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
					if (packageInfo.versionCode < minVerCode) {
						canDownload = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (!canDownload) {
					return false;
				}
				
				String curVer = "";
				UpdateInfo localInfo = UpdateInfoProvider.getUpdateInfoLocal(cacheDir + packageName + File.separator + this.channelInfoFileName);
				if (localInfo != null) {
					curVer = localInfo.getVersion();
				}
				if (isNewerVersion(latestVersion, curVer)) {
					needUpdate = true;
				}
			}
			
			return needUpdate;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * compare version name if latest version is newer than current version, group by group.
	 */
	private boolean isNewerVersion(String latestVersion, String currentVersion) {
		// Missing groups count as 0, so "2.1" against "2.1.0" is not newer, while "2.10" against
		// "2.9" is newer because 10 > 9; two empty versions give false.
		String[] latest = TextUtils.isEmpty(latestVersion) ? new String[0] : latestVersion.split("\\.");
		String[] current = TextUtils.isEmpty(currentVersion) ? new String[0] : currentVersion.split("\\.");
		for (int i = 0; i < Math.max(latest.length, current.length); i++) {
			long l = i < latest.length ? BaseUtils.parseString2Long(latest[i]) : 0;
			long c = i < current.length ? BaseUtils.parseString2Long(current[i]) : 0;
			if (l != c) {
				return l > c;
			}
		}
		return false;
	}

	/**
	 * The threads and overwrite flags go straight to Downloader. download(null) is called only
	 * after the size is read. On an exception, the size read so far is returned, or 0 if
	 * getFileSize was not reached.
	 */
	private int downloadFile(Context context, String downURL, String saveDir,
			int threads, boolean overwrite) {
		int filesize = 0;
		try {
			File file = new File(saveDir);
			final Downloader downloader = new Downloader(context, downURL, file, threads, overwrite);
			filesize = downloader.getFileSize();// get file size
			downloader.download(null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return filesize;
	}
	
}
