// Stand-in for the game's update server, for tests and the start run (see the class comment).
package com.talvodor.jsy.stub;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the game's update server (not the real server), on 127.0.0.1: GET .../version.json
 * answers the remote game settings it was given, GET .../game.zip a zip of the game files it was
 * given (or 404 when the zip is set missing), in 128-byte pieces 100 ms apart as a slow network
 * would send it. Requests are counted per path.
 */
public class UpdateServer {
    private final MockWebServer server = new MockWebServer();
    private final Map<String, AtomicInteger> counts = new ConcurrentHashMap<>();
    private volatile String versionJson = "{}";
    private volatile byte[] zip = new byte[0];
    private volatile boolean zipMissing;

    /** The settings version.json answers, under the keys GameLaunch puts as extras. */
    public void setVersion(String zipUrl, boolean isCheck, String gameUrl, String checkUrl, int gameVersion) {
        JsonObject json = new JsonObject();
        json.addProperty("zipUrl", zipUrl);
        json.addProperty("isCheck", isCheck);
        json.addProperty("gameUrl", gameUrl);
        json.addProperty("checkUrl", checkUrl);
        json.addProperty("gameVersion", gameVersion);
        versionJson = json.toString();
    }

    /** Builds game.zip: one entry per file name (a path relative to the game folder). */
    public void setGameFiles(Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                zos.putNextEntry(new ZipEntry(file.getKey()));
                zos.write(file.getValue());
                zos.closeEntry();
            }
        }
        zip = out.toByteArray();
    }

    /** true makes game.zip answer 404. */
    public void setZipMissing(boolean missing) {
        zipMissing = missing;
    }

    public void start() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                counts.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
                if (path.endsWith("/version.json")) {
                    return new MockResponse().setHeader("Content-Type", "application/json").setBody(versionJson);
                }
                if (path.endsWith("/game.zip") && !zipMissing) {
                    return new MockResponse().setHeader("Content-Type", "application/zip")
                            .setBody(new Buffer().write(zip)).throttleBody(128, 100, TimeUnit.MILLISECONDS);
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    /** The full address of a path on this server, e.g. url("/game/version.json"). */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    /** How many requests arrived for this path. */
    public int requestCount(String path) {
        AtomicInteger count = counts.get(path);
        return count == null ? 0 : count.get();
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }
}
