package com.pellalix.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pellalix.Game;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * HttpTask against a server on loopback: it answers "METHOD body", except that it drops the
 * connection for the first `drops` requests and cuts the answer short for the first `cuts`.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {
    private HttpServer server;
    private String url;
    private final List<String> bodies = Collections.synchronizedList(new ArrayList<String>());
    private int drops;
    private int cuts;
    private CountDownLatch hold = new CountDownLatch(0);
    private final List<String> responses = Collections.synchronizedList(new ArrayList<String>());
    private int cancels;
    private final HttpListener listener = new HttpListener() {
        @Override
        public void onResponse(String response) {
            responses.add(response);
        }

        @Override
        public void onCancelled() {
            cancels++;
        }
    };

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        bodies.add(body);
        try {
            hold.await();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        if (bodies.size() <= drops) {
            exchange.close();
            return;
        }
        byte[] answer = (exchange.getRequestMethod() + " " + body).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer, 0, bodies.size() <= cuts ? 2 : answer.length);
        }
    }

    private String await() {
        Game.waitFor(() -> !responses.isEmpty());
        return responses.get(0);
    }

    private HttpTask task() {
        return new HttpTask(RuntimeEnvironment.getApplication());
    }

    @Test
    public void getAndEachPostFormGetTheAnswer() throws Exception {
        task().doGet(listener, url);
        assertEquals("GET ", await());

        responses.clear();
        task().doPost(listener, "a=1&b=2", url);
        assertEquals("POST a=1&b=2", await());

        responses.clear();
        ArrayList<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("name", "Hero One"));
        pairs.add(new BasicNameValuePair("level", "3"));
        task().doPost(listener, pairs, url);
        assertEquals("POST name=Hero+One&level=3", await());

        responses.clear();
        task().doPost(listener, new JSONObject().put("k", "v"), url);
        assertEquals("POST {\"k\":\"v\"}", await());
    }

    @Test
    public void aFailedPostIsRetriedWithTheSameBody() {
        drops = 1;
        task().doPost(listener, "score=9", url);
        assertEquals("POST score=9", await());
        assertEquals(List.of("score=9", "score=9"), bodies);
    }

    @Test
    public void anAnswerCutShortIsRetried() {
        cuts = 1;
        task().doGet(listener, url);
        assertEquals("GET ", await());
        assertEquals(2, bodies.size());
    }

    @Test
    public void aServerThatNeverAnswersGivesNullAfterThreeAttempts() {
        drops = Integer.MAX_VALUE;
        task().doPost(listener, "x", url);
        assertNull(await());
        assertEquals(List.of("x", "x", "x"), bodies);
    }

    @Test
    public void aCancelledTaskCallsOnCancelledOnly() throws Exception {
        hold = new CountDownLatch(1);
        HttpTask task = task();
        task.doGet(listener, url);
        Game.waitFor(() -> bodies.size() == 1);
        task.cancel(true);
        hold.countDown();
        Game.waitFor(() -> cancels == 1);
        Thread.sleep(100);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(List.of(), responses);
    }
}
