package org.torvitia.generic.downloader;

/**
 * The order pending downloads are taken from the queue in, by the time they were queued.
 */
public enum DownloadOrder {
	NONE, FIFO, LIFO
}
