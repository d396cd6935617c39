/*
 * Stand-in for EpMedia's EpEditor (package VideoHandle), which no registry serves: only the
 * members this app calls. demuxer hands the work to the system's ffmpeg (Debian's ffmpeg package)
 * through ProcessBuilder on a background thread, reports progress from ffmpeg's "time=" lines
 * against the input's duration, and calls onSuccess when ffmpeg exits with 0 and the output file
 * is there, onFailure otherwise (ffmpeg missing included).
 */
package VideoHandle;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EpEditor {

    /** What demuxer keeps: MP3 drops the video and encodes the audio with libmp3lame. */
    public enum Format {
        MP3
    }

    private static final Pattern DURATION =
            Pattern.compile("Duration: (\\d+):(\\d{2}):(\\d{2}(?:\\.\\d+)?)");
    private static final Pattern TIME =
            Pattern.compile("time=(\\d+):(\\d{2}):(\\d{2}(?:\\.\\d+)?)");

    public static void demuxer(final String inPath, final String outPath, final Format format,
                               final OnEditorListener listener) {
        final List<String> command = Arrays.asList("ffmpeg", "-nostdin", "-y", "-i", inPath,
                "-vn", "-acodec", "libmp3lame", outPath);
        new Thread(() -> {
            boolean ok;
            try {
                ok = run(command, listener) == 0;
            } catch (IOException e) {
                ok = false;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                ok = false;
            }
            File out = new File(outPath);
            if (ok && out.isFile() && out.length() > 0) {
                listener.onSuccess();
            } else {
                listener.onFailure();
            }
        }, "EpEditor-demuxer").start();
    }

    /** Runs ffmpeg, turning its log (on stderr, lines ended by \r or \n) into progress. */
    private static int run(List<String> command, OnEditorListener listener)
            throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        double duration = 0;
        StringBuilder line = new StringBuilder();
        try (Reader reader =
                new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)) {
            int c;
            while ((c = reader.read()) != -1) {
                if (c != '\r' && c != '\n') {
                    line.append((char) c);
                    continue;
                }
                Matcher m = DURATION.matcher(line);
                if (duration <= 0 && m.find()) {
                    duration = seconds(m);
                }
                m = TIME.matcher(line);
                if (duration > 0 && m.find()) {
                    listener.onProgress((float) Math.min(1.0, seconds(m) / duration));
                }
                line.setLength(0);
            }
        }
        return process.waitFor();
    }

    private static double seconds(Matcher m) {
        return Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                + Double.parseDouble(m.group(3));
    }
}
