/*
 * Keeps one process-wide speech recognizer in static fields and sends its final result to the
 * listener of the latest startDictation call. init must run once first to store a Context. After
 * that, startDictation can rebuild the recognizer from that Context if release dropped it, and
 * then starts a Chinese free-form request. The inner Listener does nothing in most callbacks; it
 * logs readiness and errors and passes final results on.
 */
package com.lorvatro.lianairiji.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 语音听写，基于系统 SpeechRecognizer。须在主线程调用，且已获得 RECORD_AUDIO 权限。
 * init 创建识别器（再次调用会释放旧的），startDictation 开始一次听写，识别完成后把最佳结果
 * 交给 onResultListener.getResult；系统结果不带标点，句末没有。？！的补上“。”。出错时只记录日志，不回调。
 */
public class SpeechUtil {

    private static final String TAG = "SpeechUtil";

    /**
     * Kept after release, so that startDictation can build a new recognizer without another init.
     */
    private static Context mContext;
    private static SpeechRecognizer mRecognizer;
    /**
     * Only one listener is held; a dictation still running when a newer startDictation replaces it
     * reports to the newer listener.
     */
    private static onResultListener mListener;

    public static void init(Context context) {
        // Frees any earlier recognizer first, so two never exist at once.
        release();
        // 用 Application Context，避免静态字段持有 Activity
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mRecognizer = SpeechRecognizer.createSpeechRecognizer(mContext);
        // One Listener object serves every dictation and reads mListener only when a result
        // arrives.
        mRecognizer.setRecognitionListener(new Listener());
    }

    public static void startDictation(onResultListener listener) {
        // Stored before the checks, so even when init never ran the old listener is replaced,
        // though no result will follow.
        mListener = listener;
        if (mRecognizer == null) {
            if (mContext == null) {
                Log.e(TAG, "startDictation: init(Context) not called");
                return;
            }
            // Reached after release: the stored Context builds a fresh recognizer.
            init(mContext);
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.CHINA.toLanguageTag());
        // One candidate is enough, since onResults uses only the first entry.
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        if (mContext != null) {
            intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, mContext.getPackageName());
        }
        try {
            // startListening can throw, for example when called off the main thread; the exception
            // is logged and the listener is never called.
            mRecognizer.startListening(intent);
        } catch (Exception e) {
            Log.e(TAG, "startListening: " + e);
        }
    }

    /** 停止并释放识别器 */
    public static void release() {
        if (mRecognizer != null) {
            try {
                // cancel stops any session still running before destroy frees the recognizer.
                mRecognizer.cancel();
                mRecognizer.destroy();
            } catch (Exception e) {
                Log.e(TAG, "release: " + e);
            }
            // Cleared even when cancel or destroy threw, so the next init or startDictation builds
            // a new one.
            mRecognizer = null;
        }
    }

    private static class Listener implements RecognitionListener {
        @Override
        public void onReadyForSpeech(Bundle params) {
            Log.d(TAG, "onReadyForSpeech");
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onError(int error) {
            // error is one of SpeechRecognizer's ERROR_ codes; mListener is not called, so a
            // caller waiting for text gets nothing.
            Log.e(TAG, "onError: " + error);
        }

        @Override
        public void onResults(Bundle results) {
            // Starts empty, so a missing bundle, list or first entry hands the listener an empty
            // string.
            String text = "";
            if (results != null) {
                ArrayList<String> list = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (list != null && !list.isEmpty() && list.get(0) != null) {
                    text = list.get(0);
                }
            }
            // Example: 你好 becomes 你好。 while 你好？ stays as it is; an empty text gets no stop and is
            // still passed on.
            if (!text.isEmpty() && !text.endsWith("。") && !text.endsWith("？") && !text.endsWith("！")) {
                text += "。";
            }
            if (mListener != null) {
                mListener.getResult(text);
            }
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    }

    public interface onResultListener {
        void getResult(String text);
    }
}
