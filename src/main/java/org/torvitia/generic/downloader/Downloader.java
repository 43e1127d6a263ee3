package org.torvitia.generic.downloader;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.torvitia.generic.VgrApp;
import org.torvitia.generic.services.WorkerInterface;
import org.torvitia.generic.services.WorkerState;
import org.torvitia.generic.sql.DownloadDatabaseProvider;

/**
 * This is the actual worker thread that does the downloads.
 * Should only be used by the DownloaderService class for sake of efficient control only.
 */
public class Downloader {

	public static final int READ_BLOCK = 8192;
	public static final int READ_BLOCK_XZ = 524288;
	
	public DownloaderService service;
	public DownloaderThread downloaderThread = null;
	
	// Track the pending tasks part of the
	// download worker state so we can have a nice looking string for the notification.
	public int pendingTasks = 0;
	
	public DownloadOrder downloadOrder = DownloadOrder.NONE;

	/**
	 * Provide a reference to the DownloaderService so that we can
	 * 1) find out when the service is starting and stopping and 
	 * 2) publish the state back to the service. 
	 * @param service
	 */
	public Downloader(DownloaderService service) {
		this.service  = service;
	}
	
	/**
	 * The service should call this method when it wants to add a new Download
	 * to begin saving to the device.
	 * @param download
	 */
	public synchronized void addDownload(Download download) {
		
		// First, save the download to the db
		DownloadDatabaseProvider.insertDownload(service, download);
		
		// If the download thread is not running, go ahead and start it.
		if (downloaderThread == null || !downloaderThread.isRunning) {
			downloaderThread = new DownloaderThread();
			downloaderThread.start();
		}
		
		this.downloaderThread.state.description = service.getDownloadingDescription(download, pendingTasks);

	}
	
	
	/**
	 * This is the main worker method that checks for the next pending downloads.
	 * @return
	 */
	public synchronized Download getNextDownload() {
		ArrayList<Download> downloads = DownloadDatabaseProvider.getPendingDownloadsOrdered(service, downloadOrder);
		pendingTasks = downloads.size();
		if (pendingTasks > 0) return downloads.get(0);
		return null;
	}

	public boolean isDownloading() {
		DownloaderThread thread = downloaderThread;
		return thread != null && thread.isRunning;
	}

	public synchronized void setDownloadOrder(DownloadOrder downloadOrder) {
		this.downloadOrder = downloadOrder;
	}

	public synchronized void stopDownloader() {
		if (downloaderThread != null)
			this.downloaderThread.isRunning = false;
		
	}
	
	////////////////////////////////////////////////////////////////////////////
	//	
	//	I N N E R 			C L A S S E S
	//
	////////////////////////////////////////////////////////////////////////////
	
	/**
	 * The thread that does the actual download. Only one of these is allowed
	 * to exist at any one time.
	 */
	public class DownloaderThread extends Thread implements WorkerInterface {
		
		public volatile boolean isRunning = false;
		public Handler handler = new Handler(Looper.getMainLooper());
		public WorkerState state = new WorkerState(); 
		
		@Override
		public void start() {
			isRunning = true;
			super.start();
		}

		/**
		 * Overriding run here so we can do custom download stuff.
		 */
		@Override
		public void run() {

			// Call super method
			super.run();
			
			// move the service to a foreground state.
			service.transitionToForeground();

			// Prevent the wifi and CPU from sleeping
			// wifi lock
			Context context = VgrApp.getVgrAppContext().getApplicationContext();
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiManager.WifiLock wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "TableApp::downloader_serviceWifLock");
			// cpu lock
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TableApp::downloader_serviceWakeLock");
			wifiLock.acquire();
			wakeLock.acquire();

			while (isRunning) {
				Download download;
				synchronized (Downloader.this) {
					download = getNextDownload();
					if (download == null) isRunning = false;
				}
				if (download == null) break;

				try {
					
					downloaderThread.state.description = service.getDownloadingDescription(download, pendingTasks);
					
					service.onDownloadBegin(download);	// callback prior to download
					
					File dest = new File(download.dest);
					String fileName = dest.getName();
					if (downloadPackage(download, fileName, null)) {
						download.status = "SUCCESS";
						DownloadDatabaseProvider.insertDownload(service, download);
						
						if (download.dest.endsWith(".m4a")) {
							MediaScannerConnection.scanFile(getContext(), new String[] { download.dest }, null,
									new MediaScannerConnection.OnScanCompletedListener() {

										@Override
										public void onScanCompleted(String path, Uri uri) {
											service.onDownloadComplete(download);
										}
									});

						} else {
							service.onDownloadComplete(download);
						}

					}
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (IOException | RuntimeException e) {
					e.printStackTrace();
					download.status = "FAILURE";
					DownloadDatabaseProvider.insertDownload(service, download);
					service.onDownloadError(download, e.getMessage());
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} // while

			wifiLock.release();
			wakeLock.release();
			isRunning = false;
			
			// Tell the service that work is done and that it can go 
			// into the background.
			if (!service.isWorking())
				service.transitionToBackground(true);
		}

		
		/////////////////////////////////////////////////////////////////
		//	
		//	Private Helper Methods
		//
		/////////////////////////////////////////////////////////////////
		
		
		
	    private boolean downloadPackage(Download download, String fileName, MessageDigest digester) throws IOException,
	            NoSuchAlgorithmException {
	    	
	    	state.title = service.getDownloadingTitle(download);
	    	downloaderThread.state.description = service.getDownloadingDescription(download, pendingTasks);
	    	publishWorkerState();	// show on the screen
	    	
	    	// Ensure that we are using HTTPS
	    	OkHttpSslFixHelper helper = new OkHttpSslFixHelper();
	    	String url = helper.applyHttps(download.url);

	        OkHttpClient client = null;
	        Response res = null;
	        
	        // https only: an error fails the download instead of falling back to plain http
	        Request request = new Request.Builder().url(url).get().build();
	        // fresh client with the timeouts disabled
	        client = helper.getHttpClient(true).newBuilder()
	                .connectTimeout(0, TimeUnit.MILLISECONDS)
	                .writeTimeout(0, TimeUnit.SECONDS)
	                .readTimeout(0, TimeUnit.SECONDS)
	                .build();
	        res = client.newCall(request).execute();

	        if (res.code() == 200 && res.body() != null) {
	            long len = 0;

	            if (res.headers() != null && res.headers().get("Content-Length") != null)
	                len = Long.parseLong(res.headers().get("Content-Length"));

	            // a remote file that changed size since the partial download is fetched from the start
	            if (download.size > 0 && download.size != len)
	                download.stored = 0;
	            download.size = len;

	            // try resume download and update stored
	            HashMap<String, String> headers = new HashMap<String, String>();
	            headers.put("Range", "bytes=" + download.stored + "-");
	            request = new Request.Builder().url(url).method("GET", null).headers(Headers.of(headers)).build();
	            

	            res.close();
	            res = client.newCall(request).execute();

	            if ((res.code() == 200 || res.code() == 206) && res.body() != null) {
	                InputStream inputStream = res.body().source().inputStream();

	                // a server that ignores the range sends the whole file: write it from the start
	                if (res.code() == 200)
	                    download.stored = 0;

	                File dest = new File(download.dest);
	                dest.getParentFile().mkdirs();

	                // rebuild the dest file if needed
	                RandomAccessFile destStream = new RandomAccessFile(download.dest, "rw");

	                if (download.stored >= 0)
	                    destStream.setLength(download.stored);

	                if (download.stored > len || (download.size > 0 && download.size != len)) {
	                    destStream.setLength(0);
	                } else if (download.stored > 0) {
	                    // check integrity
	                    destStream.seek(0);
	                    byte buffer[] = new byte[READ_BLOCK];
	                    int read;
	                    int bytes = 0;

	                    do {
	                        read = destStream.read(buffer, 0, (int) Math.min(download.stored - bytes, READ_BLOCK));

	                        if (read == -1)
	                            break;

	                        if (digester != null)
	                            digester.update(buffer, 0, read);

	                        bytes += read;
	                    } while (bytes != download.stored);

	                    if (download.stored == len) {
	                        // successfully read the file
	                        destStream.close();
	                        inputStream.close();
	                        return true;
	                    }
	                }

	                destStream.close();

	                FileOutputStream outputStream = new FileOutputStream(download.dest, true);
	                state.currentProgress = (int) download.stored;
	                state.currentTotal = (int) len;
	                state.title = service.getDownloadingTitle(download);
	                state.description = service.getDownloadingDescription(download, pendingTasks);
	        		state.showProgress = true;
	                publishWorkerState();	// show on the screen
	                try {
	                    StreamUtils.writeToStream(this, download, inputStream, outputStream, READ_BLOCK, digester, 20);
	                } finally {
	                    outputStream.close();
	                    inputStream.close();
	                }

	                return true;
	            }
	        }

	        res.close();
	        throw new FileNotFoundException(url + " answered HTTP " + res.code());
	    }

		@Override
		public void publishWorkerState() {
			final WorkerState tempState = this.state;
			Runnable r = new Runnable() {

				@Override
				public void run() {
					service.setState(tempState);
					service.onStateChanged(tempState);
				}};
			handler.post(r);
		}
		
		/**
		 * Apps that have a compiled-in context should 
		 * return a context that can provide DatabaseProvider
		 * and preference access.
		 * @return
		 */
		@Override
		public Context getContext() {
			return service;
		}
		
		@Override
		public WorkerState getWorkerState() {
			return this.state;
		}
		
	}
		
}
