package org.torvitia.generic.downloader;

import org.torvitia.generic.activities.ForegroundServiceActivity;

/**
 * An abstract activity that wraps a  
 * service that is responsible for downloading potentially 
 * large files from the internet.
 */
public abstract class DownloaderServiceActivity extends ForegroundServiceActivity {

	@Override
	public Class getServiceClass() {
		return DownloaderService.class;
	}

	
	@Override
	public DownloaderService getService() {
		return (DownloaderService) super.getService();
	}

	
	// Here's where we can send requests to the downloader service.
	
	public boolean isDownloading() {
		return getService() != null && getService().isDownloading();
	}
	

	/**
	 * Instruct the downloader service to download a file.
	 * @param download
	 */
	public void performDownload(Download download) {
		if (this.getService() != null) {
			this.getService().performDownload(download);
		}
	}
}
