package org.torvitia.generic.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.torvitia.generic.services.WorkerState;
import org.torvitia.generic.sql.DownloadDatabaseProvider;

@RunWith(RobolectricTestRunner.class)
public class DownloaderServiceTest {

	// The downloader tries https first on the url's own port; a plain server must hang up on it.
	static {
		System.setProperty("sun.net.httpserver.maxReqTime", "1");
	}

	static final byte[] BODY = new byte[40000];
	static {
		for (int i = 0; i < BODY.length; i++) BODY[i] = (byte) (i * 7);
	}

	final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	HttpServer server;
	Context context = RuntimeEnvironment.getApplication();

	public static class Svc extends DownloaderService {
		final List<String> events = Collections.synchronizedList(new ArrayList<>());
		public int getNotificationId() { return 1; }
		public NotificationCompat.Builder getBuilder() { return new NotificationCompat.Builder(this, "dl"); }
		public void onStateChanged(WorkerState state) {}
		public void onDownloadComplete(Download download) { events.add("complete"); }
		public void onDownloadBegin(Download download) {}
		public String getDownloadingTitle(Download download) { return download.url; }
		public String getDownloadingDescription(Download download, int numPendingTasks) { return ""; }
		public void onDownloadError(Download download, String error) { events.add("error " + error); }
	}

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", ex -> {
			String range = ex.getRequestHeaders().getFirst("Range");
			requests.add(ex.getRequestURI().getPath() + " " + range);
			if (ex.getRequestURI().getPath().equals("/missing")) {
				ex.sendResponseHeaders(404, -1);
			} else {
				int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
				ex.sendResponseHeaders(range == null ? 200 : 206, BODY.length - from);
				ex.getResponseBody().write(BODY, from, BODY.length - from);
			}
			ex.close();
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
		if (DownloadDatabaseProvider.db != null) DownloadDatabaseProvider.db.close();
	}

	String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	String dest(String name) {
		return new File(context.getFilesDir(), "dl/" + name).getPath();
	}

	static void awaitQueue(Svc svc) throws InterruptedException {
		svc.downloader.downloaderThread.join(20000);
		assertFalse(svc.isDownloading());
	}

	@Test
	public void downloadIntentGoesFromPendingToSuccess() throws Exception {
		Intent intent = new Intent(DownloaderService.ACTION_DOWNLOAD).putExtra("url", url("/f")).putExtra("dest", dest("f"));
		Svc svc = Robolectric.buildService(Svc.class, intent).create().startCommand(0, 1).get();
		assertEquals("PENDING", DownloadDatabaseProvider.getDownload(context, url("/f"), dest("f")).status);

		awaitQueue(svc);
		Download done = DownloadDatabaseProvider.getDownload(context, url("/f"), dest("f"));
		assertEquals("SUCCESS", done.status);
		assertEquals(BODY.length, done.stored);
		assertEquals(BODY.length, done.size);
		assertArrayEquals(BODY, Files.readAllBytes(new File(dest("f")).toPath()));
		assertEquals(Collections.singletonList("complete"), svc.events);
	}

	@Test
	public void partialDownloadResumesWithRangeRequest() throws Exception {
		new File(dest("f")).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(dest("f"))) {
			out.write(BODY, 0, 5000);
		}
		Download partial = new Download(url("/f"), dest("f"));
		partial.stored = 5000;
		Svc svc = Robolectric.buildService(Svc.class).create().get();
		svc.performDownload(partial);

		awaitQueue(svc);
		assertTrue(requests.toString(), requests.contains("/f bytes=5000-"));
		assertArrayEquals(BODY, Files.readAllBytes(new File(dest("f")).toPath()));
	}

	@Test
	public void queueOrderFollowsTheOrderExtra() throws Exception {
		Download older = new Download(url("/a"), dest("a"));
		DownloadDatabaseProvider.insertDownload(context, older);
		Thread.sleep(1100); // modified has a resolution of one second
		Download newer = new Download(url("/b"), dest("b"));
		DownloadDatabaseProvider.insertDownload(context, newer);

		Svc svc = Robolectric.buildService(Svc.class).create().get();
		svc.onStartCommand(new Intent("order").putExtra(DownloaderService.EXTRA_DOWNLOAD_ORDER, DownloadOrder.LIFO), 0, 1);
		assertEquals(newer.url, svc.downloader.getNextDownload().url);
		svc.onStartCommand(new Intent("order").putExtra(DownloaderService.EXTRA_DOWNLOAD_ORDER, DownloadOrder.FIFO), 0, 2);
		assertEquals(older.url, svc.downloader.getNextDownload().url);
		assertEquals(2, svc.downloader.pendingTasks);
	}

	// Rules the queue rests on: an HTTP error ends the download as a failure and is reported, a
	// finished download whose file is gone starts again from the first byte.
	@Test
	public void httpErrorFailsTheDownloadAndIsReported() throws Exception {
		Svc svc = Robolectric.buildService(Svc.class).create().get();
		svc.performDownload(new Download(url("/missing"), dest("m")));

		awaitQueue(svc);
		assertEquals("FAILURE", DownloadDatabaseProvider.getDownload(context, url("/missing"), dest("m")).status);
		assertEquals(1, svc.events.size());
		assertTrue(svc.events.get(0), svc.events.get(0).startsWith("error ") && svc.events.get(0).contains("404"));
	}

	@Test
	public void finishedDownloadWithMissingFileStartsOver() throws Exception {
		Download finished = new Download(url("/f"), dest("f"));
		finished.status = "SUCCESS";
		finished.stored = finished.size = BODY.length;
		DownloadDatabaseProvider.insertDownload(context, finished);
		Svc svc = Robolectric.buildService(Svc.class).create().get();
		svc.performDownload(DownloadDatabaseProvider.getDownload(context, url("/f"), dest("f")));

		awaitQueue(svc);
		assertTrue(requests.toString(), requests.contains("/f bytes=0-"));
		assertArrayEquals(BODY, Files.readAllBytes(new File(dest("f")).toPath()));
		assertEquals("SUCCESS", DownloadDatabaseProvider.getDownload(context, url("/f"), dest("f")).status);
	}
}
