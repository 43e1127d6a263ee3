/*
 * Runs DownloaderService end to end against a loopback HTTPS server built on the JDK's
 * com.sun.net.httpserver. Its one handler serves a fixed 40000-byte body, with optional byte
 * ranges. Tests hand downloads to the service by intent or by performDownload, join its downloader
 * thread, then read the stored Download record and the written file. They cover a full download,
 * resuming by Range request, LIFO and FIFO order, HTTP errors, dropped connections and a finished
 * record whose file is gone. They also cover a server that ignores ranges and the refusal to fall
 * back to plain HTTP. Svc records the completion and error callbacks so tests can count them.
 */
package org.torvitia.generic.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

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

	// The downloader asks for https on the url's own port; a plain server must hang up on it.
	static {
		System.setProperty("sun.net.httpserver.maxReqTime", "1");
	}

	/**
	 * Bytes follow i * 7 rather than repeating one value, so data written at a wrong offset shows
	 * up in the array comparisons.
	 */
	static final byte[] BODY = new byte[40000];
	static {
		for (int i = 0; i < BODY.length; i++) BODY[i] = (byte) (i * 7);
	}

	/**
	 * Synchronized because the handler adds to it from server executor threads while the test
	 * thread reads it.
	 */
	final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	HttpServer server;
	Context context = RuntimeEnvironment.getApplication();

	// Serves BODY; /missing is not found, /whole ignores ranges, /cut drops the connection after 1000 bytes.
	final HttpHandler files = ex -> {
		String path = ex.getRequestURI().getPath(), range = ex.getRequestHeaders().getFirst("Range");
		// Each request is logged as path and Range header, such as "/f bytes=5000-", or "/f null"
		// without one.
		requests.add(path + " " + range);
		if (path.equals("/missing")) {
			ex.sendResponseHeaders(404, -1);
		} else {
			boolean ranged = range != null && !path.equals("/whole");
			// Strips every non-digit, so "bytes=5000-" gives 5000; only an open-ended start is
			// read this way.
			int from = ranged ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
			// For a start of 5000 the reply is 206 with a length of 35000; /whole always answers
			// 200 with 40000.
			ex.sendResponseHeaders(ranged ? 206 : 200, BODY.length - from);
			// /cut writes 1000 bytes against the larger declared length, so the client sees the
			// body end early.
			ex.getResponseBody().write(BODY, from, path.equals("/cut") ? 1000 : BODY.length - from);
		}
		ex.close();
	};

	/**
	 * Static, so keytool runs once per JVM and the trust store properties keep pointing at one
	 * file.
	 */
	static File keys;

	/** An https server on loopback whose certificate this JVM's default trust store (and so the downloader) trusts. */
	public static HttpsServer httpsServer() throws Exception {
		if (keys == null) {
			keys = new File(Files.createTempDirectory("loopback-tls").toFile(), "keys.p12");
			new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "EC",
					"-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-keystore", keys.getPath(), "-storepass", "loopback")
					.inheritIO().start().waitFor();
			// The same PKCS12 file serves as the default trust store, so its self-signed
			// certificate is trusted by default TLS clients.
			System.setProperty("javax.net.ssl.trustStore", keys.getPath());
			System.setProperty("javax.net.ssl.trustStorePassword", "loopback");
		}
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keys)) {
			store.load(in, "loopback".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, "loopback".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		// Port 0 takes a free port; url() reads the chosen one back.
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		return server;
	}

	/**
	 * Minimal service with notification id 1 and a builder on channel "dl", logging events as
	 * "complete" or "error " plus the message.
	 */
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
		server = httpsServer();
		// A cached pool gives requests that overlap their own threads.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", files);
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
		// The database handle is static, so it is closed here to keep it from outliving this
		// test's application.
		if (DownloadDatabaseProvider.db != null) DownloadDatabaseProvider.db.close();
	}

	String url(String path) {
		// The scheme is http although the server speaks only TLS; downloads still reach it over
		// https on the same port.
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	String dest(String name) {
		return new File(context.getFilesDir(), "dl/" + name).getPath();
	}

	static void awaitQueue(Svc svc) throws InterruptedException {
		// Waits at most 20 seconds; if the thread is still running, the assertion that nothing is
		// downloading fails.
		svc.downloader.downloaderThread.join(20000);
		assertFalse(svc.isDownloading());
	}

	@Test
	public void downloadIntentGoesFromPendingToSuccess() throws Exception {
		Intent intent = new Intent(DownloaderService.ACTION_DOWNLOAD).putExtra("url", url("/f")).putExtra("dest", dest("f"));
		Svc svc = Robolectric.buildService(Svc.class, intent).create().startCommand(0, 1).get();
		// The record is already stored as PENDING when startCommand returns, before the queue has
		// run.
		assertEquals("PENDING", DownloadDatabaseProvider.getDownload(context, url("/f"), dest("f")).status);

		awaitQueue(svc);
		Download done = DownloadDatabaseProvider.getDownload(context, url("/f"), dest("f"));
		assertEquals("SUCCESS", done.status);
		assertEquals(BODY.length, done.stored);
		assertEquals(BODY.length, done.size);
		assertArrayEquals(BODY, Files.readAllBytes(new File(dest("f")).toPath()));
		assertEquals(Collections.singletonList("complete"), svc.events);
	}

	/** Resumes the download of path into dest(name), whose first 5000 bytes are stored, and waits for the queue. */
	void resumeAfter5000Bytes(String path, String name) throws Exception {
		new File(dest(name)).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(dest(name))) {
			out.write(BODY, 0, 5000);
		}
		Download partial = new Download(url(path), dest(name));
		// A stored count of 5000 marks a partial download to resume, matching the bytes already on
		// disk.
		partial.stored = 5000;
		// Built without a start command; performDownload queues the download directly.
		Svc svc = Robolectric.buildService(Svc.class).create().get();
		svc.performDownload(partial);
		awaitQueue(svc);
	}

	@Test
	public void partialDownloadResumesWithRangeRequest() throws Exception {
		resumeAfter5000Bytes("/f", "f");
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
		// LIFO picks the record inserted last and FIFO the first. Picking does not take a record
		// off the queue, so both stay pending.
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
		// The message passed to the error callback carries the status code 404.
		assertTrue(svc.events.get(0), svc.events.get(0).startsWith("error ") && svc.events.get(0).contains("404"));
	}

	@Test
	public void finishedDownloadWithMissingFileStartsOver() throws Exception {
		Download finished = new Download(url("/f"), dest("f"));
		finished.status = "SUCCESS";
		// Marked finished at full size, but no file is written at dest.
		finished.stored = finished.size = BODY.length;
		DownloadDatabaseProvider.insertDownload(context, finished);
		Svc svc = Robolectric.buildService(Svc.class).create().get();
		svc.performDownload(DownloadDatabaseProvider.getDownload(context, url("/f"), dest("f")));

		awaitQueue(svc);
		// Starting over sends an explicit range from byte 0 rather than no Range header.
		assertTrue(requests.toString(), requests.contains("/f bytes=0-"));
		assertArrayEquals(BODY, Files.readAllBytes(new File(dest("f")).toPath()));
		assertEquals("SUCCESS", DownloadDatabaseProvider.getDownload(context, url("/f"), dest("f")).status);
	}

	@Test
	public void headHelperSendsHead() throws Exception {
		// This more specific context takes /head away from the catch-all handler and logs only the
		// method.
		server.createContext("/head", ex -> {
			requests.add(ex.getRequestMethod());
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		new OkHttpSslFixHelper().getResponseFromHeadMethod(OkHttpSslFixHelper.applyHttps(url("/head")), null).close();
		// Only one request arrives, so the helper sends HEAD with no follow-up request.
		assertEquals(Collections.singletonList("HEAD"), requests);
	}

	// A download that cannot finish, over https or at all, ends as a reported failure; the queue stops.
	@Test
	public void failedHttpsIsNotRetriedOverPlainHttp() throws Exception {
		// A plain HTTP server cannot answer the TLS handshake and, with the one-second limit set
		// above, hangs up.
		HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		plain.createContext("/", files);
		plain.start();
		String url = "http://127.0.0.1:" + plain.getAddress().getPort() + "/f";
		Svc svc = Robolectric.buildService(Svc.class).create().get();
		svc.performDownload(new Download(url, dest("p")));

		awaitQueue(svc);
		plain.stop(0);
		// The handler never ran, so no plain request followed the failed https attempt.
		assertEquals(Collections.emptyList(), requests);
		assertEquals("FAILURE", DownloadDatabaseProvider.getDownload(context, url, dest("p")).status);
	}

	@Test
	public void droppedConnectionFailsTheDownloadAndIsReported() throws Exception {
		Svc svc = Robolectric.buildService(Svc.class).create().get();
		svc.performDownload(new Download(url("/cut"), dest("c")));

		awaitQueue(svc);
		assertEquals("FAILURE", DownloadDatabaseProvider.getDownload(context, url("/cut"), dest("c")).status);
		assertEquals(1, svc.events.size());
		assertTrue(svc.events.get(0), svc.events.get(0).startsWith("error "));
	}

	@Test
	public void resumeAnsweredWithTheWholeFileRewritesIt() throws Exception {
		resumeAfter5000Bytes("/whole", "w");
		// The 200 reply replaces the first 5000 bytes instead of being appended after them, and
		// stored counts the whole body.
		assertArrayEquals(BODY, Files.readAllBytes(new File(dest("w")).toPath()));
		assertEquals(BODY.length, DownloadDatabaseProvider.getDownload(context, url("/whole"), dest("w")).stored);
	}
}
