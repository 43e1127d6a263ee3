/*
 * Shows an app plugging its own DownloaderService subclass into the library and queuing one
 * download by intent. The download runs against the loopback HTTPS server from
 * DownloaderServiceTest, which serves a short text file. Progress is printed from the service
 * callbacks. The run checks nothing itself: it waits for the downloader thread and then stops the
 * server.
 */
package org.torvitia.generic.example;

import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.torvitia.generic.downloader.Download;
import org.torvitia.generic.downloader.DownloaderService;
import org.torvitia.generic.downloader.DownloaderServiceTest;
import org.torvitia.generic.services.WorkerState;

/**
 * Example, not a test: an app hands the library its own DownloaderService and queues a download
 * by intent. Run it with: mvn test -Dtest=DownloaderExample
 */
@RunWith(RobolectricTestRunner.class)
public class DownloaderExample {

	/**
	 * Notification title and text come from the inherited state field; the begin, complete and
	 * error callbacks print to standard output.
	 */
	public static class ExampleDownloaderService extends DownloaderService {
		public int getNotificationId() { return 1; }
		public NotificationCompat.Builder getBuilder() {
			return new NotificationCompat.Builder(this, "downloads").setContentTitle(state.title).setContentText(state.description);
		}
		public void onStateChanged(WorkerState state) {}
		public void onDownloadBegin(Download download) { System.out.println("Downloading " + download.url); }
		public void onDownloadComplete(Download download) {
			System.out.println("Downloaded " + download.stored + " bytes to " + download.dest);
		}
		public String getDownloadingTitle(Download download) { return "Downloading"; }
		/**
		 * With three downloads queued the description reads "3 file(s) queued".
		 */
		public String getDownloadingDescription(Download download, int numPendingTasks) { return numPendingTasks + " file(s) queued"; }
		public void onDownloadError(Download download, String error) { System.out.println("Failed: " + error); }
	}

	@Test
	public void run() throws Exception {
		// The downloader asks for https on the url's own port: the loopback server speaks it.
		HttpServer server = DownloaderServiceTest.httpsServer();
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/hello.txt", ex -> {
			byte[] body = "Hello from the loopback server\n".getBytes("UTF-8");
			// Declares the exact body length, so the reply goes out with a fixed length rather
			// than chunked.
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();

		File dest = new File(RuntimeEnvironment.getApplication().getFilesDir(), "downloads/hello.txt");
		// The url uses http with the server's port; the downloader reaches that port over https.
		Intent intent = new Intent(DownloaderService.ACTION_DOWNLOAD)
				.putExtra("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/hello.txt")
				.putExtra("dest", dest.getPath());
		// startCommand hands the intent to the service, which queues the download.
		ExampleDownloaderService service = Robolectric.buildService(ExampleDownloaderService.class, intent)
				.create().startCommand(0, 1).get();

		service.downloader.downloaderThread.join(30000); // the queue runs on its own thread
		// Stopped only after the join, so the download has ended or 30 seconds have passed.
		server.stop(0);
	}
}
