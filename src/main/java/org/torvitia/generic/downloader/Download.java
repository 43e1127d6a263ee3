package org.torvitia.generic.downloader;

/**
 * One row of the downloads table: where a file comes from, where it goes and how far it got.
 */
public class Download {

	public String id;
	public String title;
	public String url;
	public String dest;
	public long stored;
	public long size;
	public String status = "PENDING";
	public String extra_status;

	public Download() {
	}

	public Download(String url, String dest) {
		this.url = url;
		this.dest = dest;
	}
}
