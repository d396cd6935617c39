package com.lorvatro.lianairiji;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.lorvatro.lianairiji.util.PreventDoubleClickUtil;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;

import org.json.JSONObject;
import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Starts stubs/backend/stub.py once for the whole test run (unless "lianairiji.host" already
 * names a running one) and points the app's hosts at it. Surefire runs it as a listener, so the
 * setting is in place before any app class loads.
 */
public final class StubBackend extends RunListener {
    private static String url;
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.currentTimeMillis() / 1000 % 1000000));

    @Override
    public void testRunStarted(Description description) throws Exception {
        start();
    }

    public static synchronized String start() throws Exception {
        if (url != null) {
            return url;
        }
        url = System.getProperty("lianairiji.host");
        if (url == null || url.isEmpty()) {
            File data = Files.createTempDirectory("stub-data").toFile();
            ProcessBuilder pb = new ProcessBuilder("python3", "stubs/backend/stub.py", "--port", "0", "--data", data.getPath());
            pb.redirectErrorStream(true);
            final Process process = pb.start();
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            String line = out.readLine();
            if (line == null || !line.startsWith("READY ")) {
                throw new IllegalStateException("stub backend did not start: " + line);
            }
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            new Thread(() -> {
                try {
                    while (out.readLine() != null) {
                        // drain the stub's output
                    }
                } catch (Exception ignored) {
                }
            }).start();
            url = "http://127.0.0.1:" + line.substring(6).trim();
            System.setProperty("lianairiji.host", url);
        }
        return url;
    }

    /** A phone number no earlier test has used. */
    public static String newPhone() {
        return String.format("139%08d", PHONES.incrementAndGet());
    }

    /** Signs a phone number up or in through the stub's SMS code, as the app's SMS login does; the reply's data. */
    public static JSONObject login(String phone) throws Exception {
        post("/code/send", new JSONObject().put("phone", phone));
        String code = get("/sms/inbox?phone=" + phone).getString("data");
        return post("/login/sms", new JSONObject().put("phone", phone).put("code", code)).getJSONObject("data");
    }

    /** Two new users paired through the stub; [0] is the one the app signs in as. */
    public static JSONObject[] couple() throws Exception {
        JSONObject me = login(newPhone());
        JSONObject mate = login(newPhone());
        post("/qinglv/my/match", new JSONObject().put("token", me.getString("token")).put("match_code", mate.getString("code")));
        return new JSONObject[]{info(me), info(mate)};
    }

    /** The user's profile as /qinglv/my/info answers it now. */
    public static JSONObject info(JSONObject user) throws Exception {
        return post("/qinglv/my/info", new JSONObject().put("token", user.getString("token"))).getJSONObject("data");
    }

    /** Stores the profile in the app's preferences under the keys its login paths write. */
    public static void signIn(JSONObject user) throws Exception {
        JSONObject mate = user.optJSONObject("matchUser");
        mate = mate == null || !mate.has("id") ? null : mate;
        SharedPreferencesSettings sps = new SharedPreferencesSettings(RuntimeEnvironment.getApplication());
        sps.setPreferenceValue("token", user.getString("token"));
        sps.setPreferenceValue("userPhone", user.getString("user_phone"));
        sps.setPreferenceValue("userCode", user.getString("id"));
        sps.setPreferenceValue("peiduiCode", user.getString("code"));
        sps.setPreferenceValue("userName", user.getString("user_name"));
        sps.setPreferenceValue("userTili", user.getString("user_tili"));
        sps.setPreferenceValue("vipState", "0");
        sps.setPreferenceValue("matchUserId", mate == null ? "" : mate.getString("id"));
        sps.setPreferenceValue("matchUserName", mate == null ? "" : mate.getString("user_name"));
    }

    public static JSONObject get(String path) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(start() + path).openConnection();
        return new JSONObject(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Posts JSON straight to the stub, as a second device (the partner) would. */
    public static JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(start() + path).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json");
        try (OutputStream os = conn.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        String text = new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new JSONObject(text);
    }

    /**
     * A person's next tap: PreventDoubleClickUtil keeps its last click on the wall clock across
     * tests, so it is forgotten before the click.
     */
    public static void tap(View view) throws Exception {
        Field last = PreventDoubleClickUtil.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        view.performClick();
    }

    /** Idles the main looper, with the app's background requests running, until done() holds. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }
}
