/*
 * Serves each host name from its own folder under www through a local WebServer. Setting it as the
 * HTTP proxy sends every request of the penlet to it. Each test runs one download, upload, battery
 * or download-and-play case and checks both what the display prints and the files that arrive. The
 * server runs for the whole class and is stopped once after the last test.
 */
package com.belravan.wifi.connectiontest;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.WebServer;

class DownloadUploadBatteryTest {
	@TempDir
	static Path www;
	@TempDir
	File storage;
	static HttpServer server;
	static byte[] demoFile;

	@BeforeAll
	static void startTheWebServer() throws Exception {
		for (String host : new String[] { "sandbox.upload-test.example", "203.0.113.10", "www-test.upload-test.example" })
			Files.createDirectories(www.resolve(host));
		Path download = www.resolve("www.pen-vendor.example/downloads/current/Desktop_Install_Win_v2.3.4.exe");
		Files.createDirectories(download.getParent());
		// 100000 bytes from a Random seeded with 1 give the download a known size, which the rate
		// line on the display has to report.
		byte[] bytes = new byte[100000];
		new Random(1).nextBytes(bytes);
		Files.write(download, bytes);
		Path wav = www.resolve("www.eventsounds.com/wav/cmputers.wav");
		Files.createDirectories(wav.getParent());
		// A real sound file is copied in so that the download-and-play test has valid audio to
		// play.
		Files.copy(Path.of("stubs/www/www.eventsounds.com/wav/cmputers.wav"), wav);
		demoFile = ConnectionTest.class.getResourceAsStream("/demoFile.txt").readAllBytes();
		// Port 0 lets the system pick a free port, which the proxy setting below then reads back
		// from the server.
		server = WebServer.start(www.toFile(), 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@AfterAll
	static void stopTheWebServer() {
		server.stop(0);
	}

	@Test
	void downloadStoresTheServedFile() throws Exception {
		Pen pen = new Pen(storage);
		pen.keys("right", "down", "down", "down", "down", "right", "right");
		pen.await("ConnectionTestHarness terminating");
		// Once the harness ends, the last display line gives the rate, for example "80 Kbps
		// (100000 bytes in 10 seconds)".
		assertTrue(pen.await("[display] ").matches("\\[display\\] \\d+ Kbps \\(100000 bytes in \\d+ seconds\\)"));
		assertArrayEquals(Files.readAllBytes(www.resolve("www.pen-vendor.example/downloads/current/Desktop_Install_Win_v2.3.4.exe")),
				Files.readAllBytes(new File(storage, "downloadFile.bin").toPath()));
		// The next test down must fail before any byte arrives, and it shows that as a failure and
		// not as an error.
		pen.keys("left", "down", "down", "right").await("[display] Connection Failed after 0 bytes");
		pen.runner.stop();
	}

	@Test
	void uploadSendsTheDemoFileAndARefusedOneIsRecordedAsFailed() throws Exception {
		Pen pen = new Pen(storage);
		pen.keys("right", "down", "down", "down", "down", "down", "right", "right");
		pen.await("ConnectionTestHarness terminating");
		assertTrue(pen.await("[display] ").matches("\\[display\\] \\d+ Kbps \\(" + demoFile.length + " bytes in \\d+ seconds\\)"));
		assertArrayEquals(demoFile, Files.readAllBytes(www.resolve("sandbox.upload-test.example/uploads/demoFile.txt")));

		Path host = www.resolve("203.0.113.10");
		// Moving the host folder away makes the server refuse the upload after the whole file has
		// been sent; the finally block puts it back so later tests find it.
		Files.move(host, www.resolve("gone"));
		try {
			pen.keys("left", "down", "right").await("[display] Connection Failed after " + demoFile.length + " bytes");
			pen.keys("left");
		}
		finally {
			Files.move(www.resolve("gone"), host);
		}
		List<String> record = Files.readAllLines(new File(storage, "TestResults/class " + FileUploadTest.class.getName()).toPath());
		// The results file records the failure line followed by ", false" for an unsuccessful run.
		assertTrue(record.get(record.size() - 1).endsWith("Connection Failed after " + demoFile.length + " bytes, false"));

		// An empty resource uploads 0 bytes and counts as a failure.
		FileUploadTest empty = new FileUploadTest("/emptyFile.txt", new ConnectionTest());
		empty.run();
		assertEquals("Connection Failed after 0 bytes", empty.getDisplayString());
		assertFalse(empty.wasSuccessful());
		pen.runner.stop();
	}

	@Test
	void throttledUploadBatteryWorkloadStaysUnderItsCap() throws Exception {
		Pen pen = new Pen(storage);
		pen.keys("right", "right", "down", "down", "down", "down", "right");
		Matcher total = Pattern.compile("(\\d+)Kbps total").matcher(pen.await("Kbps total"));
		assertTrue(total.find());
		// The total throughput may be at most 24 Kbps; on failure the message shows the line that
		// matched.
		assertTrue(Integer.parseInt(total.group(1)) <= 24, total.group());
		pen.keys("left");
		// Stopping with left prints the summary, which needs at least one success and at most one
		// failure.
		assertTrue(pen.await("[display] BatteryTest completed: ").matches(".*completed: [1-9]\\d* success(es)?, [01] failures?"));
		pen.runner.stop();
	}

	@Test
	void recordingBatteryWorkloadPingsAndRecords() throws Exception {
		Pen pen = new Pen(storage);
		pen.keys("right", "right", "down", "right").await("[display] (1)Reply: time=");
		// The recording workload leaves recording.aac in storage while it pings.
		assertTrue(new File(storage, "recording.aac").isFile());
		pen.keys("left").await("[display] BatteryTest completed: 1 success, 0 failures");
		pen.runner.stop();
	}

	@Test
	void downloadAndPlayPlaysASoundAndRefusesWhatIsNotAudio() throws Exception {
		// The storage setting is made before the penlet is built directly, the same way Pen does
		// it.
		System.setProperty("pen.storage", storage.getPath());
		ConnectionTest penlet = new ConnectionTest();
		ConnectionTestHarness harness = new ConnectionTestHarness(3, penlet, true);
		Pen pen = new Pen(storage);
		harness.run();
		assertTrue(harness.success);
		pen.await("[speaker] playing good.wav for 500 ms");
		// The played file must be a byte-for-byte copy of the served sound.
		assertArrayEquals(Files.readAllBytes(www.resolve("www.eventsounds.com/wav/cmputers.wav")),
				Files.readAllBytes(new File(storage, "good.wav").toPath()));

		Path wav = www.resolve("www.eventsounds.com/wav/cmputers.wav");
		byte[] sound = Files.readAllBytes(wav);
		// Serving the demo text in place of the sound makes playback fail; the finally block
		// restores the sound for other tests.
		Files.write(wav, demoFile);
		try {
			harness = new ConnectionTestHarness(3, penlet, true);
			harness.run();
		}
		finally {
			Files.write(wav, sound);
		}
		assertFalse(harness.success);
		pen.await("[display] Failed to play back file");
		pen.runner.stop();
	}
}
