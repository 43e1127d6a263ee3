package org.torvitia.generic.downloader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

import org.torvitia.generic.services.WorkerInterface;
import org.torvitia.generic.services.WorkerState;
import org.torvitia.generic.sql.DownloadDatabaseProvider;

public class StreamUtils {

	/**
	 * Copies input to output in blocks, counting the bytes into download.stored. Every
	 * blocksPerUpdate blocks the download is saved, so an interrupted download resumes from there,
	 * and the worker's progress is published.
	 */
	public static void writeToStream(WorkerInterface worker, Download download, InputStream input, OutputStream output,
			int blockSize, MessageDigest digester, int blocksPerUpdate) throws IOException {
		WorkerState state = worker.getWorkerState();
		byte[] buffer = new byte[blockSize];
		int read;
		int blocks = 0;
		while ((read = input.read(buffer)) != -1) {
			output.write(buffer, 0, read);
			if (digester != null)
				digester.update(buffer, 0, read);
			download.stored += read;
			state.currentProgress = (int) download.stored;
			if (++blocks % blocksPerUpdate == 0) {
				DownloadDatabaseProvider.insertDownload(worker.getContext(), download);
				worker.publishWorkerState();
			}
		}
		output.flush();
		worker.publishWorkerState();
	}
}
