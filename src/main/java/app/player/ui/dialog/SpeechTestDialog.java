/*
 * Drives one SpeechRecognizer per listen: onSpeakClick creates it and starts listening in English,
 * and stop cancels and destroys it, so recognizer is non-null only during a listen. A result or an
 * error ends the listen through stop. The first hypothesis heard is compared word by word against
 * the normalized given text and coloured in spokenTextView; the view fields may be null once the
 * dialog is gone, and each use checks them.
 */
package app.player.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * A pronunciation test of the looped lines: Speak listens once, and what was heard is shown with
 * the words of the lines in green and the others in red.
 */
public class SpeechTestDialog implements RecognitionListener {
    public final Context context;
    public final String givenText;
    public TextView givenTextView;
    public TextView spokenTextView;
    public Button speakButton;
    public Dialog dialog;
    public SpeechRecognizer recognizer;

    public SpeechTestDialog(AppCompatActivity activity, String givenText) {
        this.context = activity;
        this.givenText = givenText;
    }

    /** Starts listening, or stops a listen in progress. */
    public void onSpeakClick(View view) {
        if (recognizer != null) {
            stop();
            return;
        }
        recognizer = SpeechRecognizer.createSpeechRecognizer(context);
        recognizer.setRecognitionListener(this);
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.ENGLISH.toLanguageTag());
        recognizer.startListening(intent);
        // The selected state marks the button as listening until stop clears it.
        if (speakButton != null) {
            speakButton.setSelected(true);
        }
    }

    /** Safe to call more than once. */
    public void stop() {
        if (recognizer != null) {
            recognizer.cancel();
            recognizer.destroy();
            recognizer = null;
        }
        if (speakButton != null) {
            speakButton.setSelected(false);
        }
    }

    @Override
    public void onResults(Bundle results) {
        ArrayList<String> heard = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // The recognizer is released before the text is used, so the next Speak press starts a new
        // listen.
        stop();
        if (heard == null || heard.isEmpty() || spokenTextView == null) {
            return;
        }
        List<String> given = Arrays.asList(normalize(givenText).split(" "));
        String spoken = heard.get(0);
        SpannableString text = new SpannableString(spoken);
        // Span offsets assume words are split by single spaces: for "Hello, world", "Hello," spans
        // 0 to 6 and "world" starts at 7. A word is green when its normalized form, here "hello",
        // is among the given words.
        int start = 0;
        for (String word : spoken.split(" ")) {
            int color = given.contains(normalize(word)) ? Color.rgb(0, 160, 0) : Color.RED;
            text.setSpan(new ForegroundColorSpan(color), start, start + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start += word.length() + 1;
        }
        spokenTextView.setText(text);
    }

    @Override
    public void onError(int error) {
        stop();
    }

    public static String normalize(String text) {
        // Lowercases, turns any character other than a letter, digit, apostrophe or space into a
        // space, then collapses runs of whitespace and trims: "Don't stop!" becomes "don't stop".
        return text.toLowerCase(Locale.ENGLISH).replaceAll("[^\\p{L}\\p{N}' ]", " ").replaceAll("\\s+", " ").trim();
    }

    /**
     * The remaining callbacks are not needed; only a result or an error ends a listen.
     */
    @Override
    public void onReadyForSpeech(Bundle params) {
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
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
