package org.torvitia.generic.downloader;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import java.io.File;

import org.torvitia.generic.services.ForegroundService;
import org.torvitia.generic.sql.DownloadDatabaseProvider;

/**
 * This is a generic foreground service that downloads files.
 * 
 * Any concrete service that extends this service should enable
 * the foreground semantics in the application manifest.
 */
public abstract class DownloaderService extends ForegroundService {

	public static final String TAG = "DownloaderService";

	public static final String ACTION_DOWNLOAD =
            "org.torvitia.table.app.DOWNLOAD";
	public final static String EXTRA_DOWNLOAD_ORDER = "downloadOrderExtra";

	public Downloader downloader;
	
	/**
	 * Checks to see if a service is running. Could be useful for apps
	 * to determine if they should start a service if it has already been started.
	 * @param context
	 * @param serviceClass
	 * @return
	 */
	public static boolean isServiceRunning(Context context, Class serviceClass) {
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (serviceClass.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		downloader = new Downloader(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
    		if (intent.getAction() != null) {
    			String action = intent.getAction();
    			
    			// If there's a new orderby, then set the order state.
    			if (intent.hasExtra(EXTRA_DOWNLOAD_ORDER)) {
    				setDownloaderOrder(intent);
    			}
    			
    			// Process the download for an intent
    			if (ACTION_DOWNLOAD.equals(action)) {
    				processDownloadRequest(intent);
    			}
    		}
        }
		
		return START_NOT_STICKY;
	}
	
	/**
	 * For a new download, restart it from the beginning if an earlier
	 * successful download's file is missing or incomplete, then
	 * add it into the queue.
	 * @param download
	 */
	public void performDownload(Download download) {
		Download download2 = DownloadDatabaseProvider.getDownload(this, download.url, download.dest);
		if (download2 != null && download2.status.equals("SUCCESS") && download2.dest != null) {
            File file = new File(download2.dest);
            if (!file.exists() || file.length() != download2.size) {
                download.stored = 0;
                download.status = "PENDING";
            }
        }
		downloader.addDownload(download);
	}

	/**
	 * Helper method to initiate a download.
	 * @param intent
	 */
	public void processDownloadRequest(Intent intent) {
		downloader.addDownload(
				new Download(
				intent.getStringExtra("url"), 
				intent.getStringExtra("dest")));
	}

	/**
	 * Helper method to set the download order. 
	 * @param intent
	 */
	public void setDownloaderOrder(Intent intent) {
		DownloadOrder order = (DownloadOrder) intent.getSerializableExtra(EXTRA_DOWNLOAD_ORDER);
		downloader.setDownloadOrder(order);
	}

	@Override
	public void transitionToBackground(boolean b) {
		downloader.stopDownloader();
		super.transitionToBackground(b);
	}

	@Override
	public boolean isWorking() {
		return isDownloading();
	}
	
	public boolean isDownloading() {
		return downloader.isDownloading();
	}
	
	/**
	 * The app should implement this callback method to be notified of 
	 * download status completion. 
	 * An app could then run media scanner on the download file
	 * or do any other post-download task.
	 * @param download
	 */
	public abstract void onDownloadComplete(Download download);
	
	/**
	 * The app should implement this callback method to be notified of 
	 * download starting. 
	 * An app could then set a destination for files being downloaded
	 * or do any other pre-download task
	 * @param download
	 */
	public abstract void onDownloadBegin(Download download);
	
	/**
	 * Callback method to get the title for the foreground service
	 * during downloading. 
	 * @param download 
	 * 
	 * @return
	 */
	public abstract String getDownloadingTitle(Download download);
	
	/**
	 * Callback method to get the description for the foreground
	 * service during downloading. 
	 * Includes text should contain metadata describing the files(s) being downloaded.
	 * @param download 
	 * @param numPendingTasks The total number of files to be downloaded
	 * @return The description for this service.
	 */
	public abstract String getDownloadingDescription(Download download, int numPendingTasks);

	/**
	 * Callback method to alert that an error has happened while downloading.
	 * @param download 
	 * @param error 
	 */
	public abstract void onDownloadError(Download download, String error);

}
