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
	private String channelId = null;
	private String fileName = null;
	private String channelInfoFileName = null;
	private String updateUrl = null;
	private String cacheDir = null;
	private String downloadFileName = null;
	private boolean taskRunning = false;
	public ChannelDataLoader(Context ctx) {
		this.context = ctx;
		this.cacheDir = context.getCacheDir().getAbsolutePath() + File.separator;
		channelId = "";
		fileName = "";
		downloadFileName = "";
		this.channelInfoFileName = "channel_info_update.xml";
	}
	/**
	 * download the data file and the channel info file into the temp folder,
	 * verifying the data file's md5.
	 */
	private boolean downloadUpdate() {
		try {
			downloadFileName = "";
			UpdateInfo quest = UpdateInfoProvider.getUpdateInfo(updateUrl);
			if (quest != null) {
				/* download newer data file for update*/
				String downURL = quest.getUrl();
				String md5 = quest.getMd5();

				String saveDir = cacheDir + channelId + "/temp/";
				downloadFileName = downURL.substring(downURL.lastIndexOf('/') + 1);
				String tempFile = saveDir + downloadFileName;
				BaseUtils.deleteFile(tempFile);
				Thread.sleep(1000);
				int filesize = downloadFile(context, downURL, saveDir,1, true);
				
				if (filesize <= 0)
					return false;
				
				/* wait for download done */
				int time = 0;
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
				String file_md5 = Md5Utils.getFileMD5(new File(saveDir + downloadFileName)).toUpperCase();
				String md5UpperCase = md5.toUpperCase();
				MyLog.d("LiveFilesUpdate", "file package md5:" + file_md5 + ", request md5:" + md5UpperCase);
				if (!file_md5.isEmpty() && md5UpperCase.contains(file_md5)) {
					/* get ChannelList url for channel info file */
					String ChannelListUrl = updateUrl;
					BaseUtils.deleteFile(saveDir + channelInfoFileName);
					Thread.sleep(1000);
					downloadFile(context, ChannelListUrl, saveDir,1, true);
					Thread.sleep(5000);
					return UpdateInfoProvider.getUpdateInfoLocal(saveDir + channelInfoFileName) != null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private String buildUpdateUrl() {
		if (TextUtils.isEmpty(this.channelId) || TextUtils.isEmpty(this.fileName)) {
			return null;
		}
		
		String url = "http://ad.data.example/apks/preinstall/" +
				channelId +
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
				if (!BaseUtils.checkFileIsExist(cacheDir + channelId + File.separator + fileName)) {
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
					BaseUtils.deleteFile(cacheDir + channelId + File.separator + fileName);
					BaseUtils.deleteFile(cacheDir + channelId + File.separator + channelInfoFileName);
					Thread.sleep(3000);
					/* move new file to src path if download file successed */
					BaseUtils.copyFile(cacheDir + channelId + "/temp/" + downloadFileName,
							cacheDir + channelId + File.separator + fileName);
					BaseUtils.copyFile(cacheDir + channelId + "/temp/" + channelInfoFileName,
							cacheDir + channelId + File.separator + channelInfoFileName);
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
	
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	@Override
	public void run() {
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
	
	private boolean isUpdateNeeded() {
		try {
			boolean needUpdate = false;
			UpdateInfo quest = UpdateInfoProvider.getUpdateInfo(this.updateUrl);
			if (quest != null) {
				String latest_version = quest.getVersion();
				String minAiVer = quest.getMinAiVersion();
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
				UpdateInfo updateInfo = UpdateInfoProvider.getUpdateInfoLocal(cacheDir + channelId + File.separator + this.channelInfoFileName);
				if (updateInfo != null) {
					curVer = updateInfo.getVersion();
				}
				if (isNewerVersion(latest_version, curVer)) {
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

	private int downloadFile(Context context, String downURL, String saveDir,
			int multi, boolean overwrite) {
		int filesize = 0;
		try {
			File file = new File(saveDir);
			final Downloader loader = new Downloader(context, downURL, file, multi, overwrite);
			filesize = loader.getFileSize();// get file size
			loader.download(null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return filesize;
	}
	
}
