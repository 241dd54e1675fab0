/*
 * Shows one cue's text in a selectable TextView whose words, given as character ranges in the
 * cue's wordSpans, are individually hidden or shown according to the cue's wordFlags. In highlight
 * mode words start hidden and a touch reveals the word under it; otherwise every flag is set true.
 * updateRenderedText rebuilds the spans from the flags and the loop-selected colour after each
 * change. Text selections are passed to the PlayerUiController reached through the selection
 * listener, which receives the selected text and a delayed message 102. The flags live on the Cue
 * object, so a cue bound again keeps the words already revealed.
 */
package com.sydarix.dingultube.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.player.Cue;
import app.player.ui.PlayerUiController;
import app.player.ui.PlayerUiController.SelectionHandler;

import com.sydarix.dingultube.R;
import com.sydarix.dingultube.data.WordHistory;

import java.util.ArrayList;

public class TimedTextView extends TextView {
    public Cue timedText;
    public boolean highlightMode;
    public Integer focusedColor, textColor;
    public boolean loopSelected;

    public OnSelectionChangedListener selectionListener;

    public TimedTextView(Context context) {
        super(context);
        new BackgroundColorSpan(Color.GREEN);
        initColors();
    }

    public TimedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new BackgroundColorSpan(Color.GREEN);
        initColors();
    }

    public TimedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        new BackgroundColorSpan(Color.GREEN);
        initColors();
    }

    public TimedTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        new BackgroundColorSpan(Color.GREEN);
        initColors();
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        String selection = "";
        // An empty or collapsed selection (start equal to end) leaves the text empty, which hides
        // the note popup below.
        if (selStart < selEnd) {
            selection = getText().toString().substring(selStart, selEnd);
        }

        if (selectionListener != null) {
            Cue cue = this.timedText;
            // The listener must be a SelectionHandler, or this cast throws ClassCastException.
            PlayerUiController controller = ((SelectionHandler) selectionListener).controller;
            controller.noteText = selection;
            // Cancelling the pending message before any new one is sent restarts the one-second
            // wait on every change, so only the last selection is acted on.
            controller.jumpHandler.removeMessages(102);
            if (TextUtils.isEmpty(selection)) {
                controller.hideNotePopup();
            } else {
                // A whitespace-only selection still schedules the lookup but leaves
                // lookedUpWord as it was.
                if (cue != null && !TextUtils.isEmpty(selection.trim())) {
                    WordHistory history = new WordHistory();
                    PlayerUiController.fillWordHistoryOf(controller, history, cue, null);
                    // The record is first filled from the cue by the controller, then given the
                    // trimmed word and the raw selection offsets.
                    history.word = selection.trim();
                    history.selStart = selStart;
                    history.selEnd = selEnd;
                    controller.lookedUpWord = history;
                }
                // The lookup runs once the selection has stayed unchanged for a second
                controller.jumpHandler.sendEmptyMessageDelayed(102, 1000L);
            }
        }
    }

    /**
     * Flags are created only when the cue has none yet, so rebinding a cue keeps its revealed
     * words; setLoopSelected then renders the text.
     */
    public void bindTimedText(Cue timedText, boolean isFocusedLoop) {
        this.timedText = timedText;
        if (this.timedText != null && !TextUtils.isEmpty(this.timedText.text)) {
            if (this.timedText.wordFlags == null) {
                if (highlightMode)
                    ensureSelections(false);
                else
                    selectAll();
            }
        }
        setLoopSelected(isFocusedLoop);
    }

    public final void selectAll() {
        if (timedText == null || TextUtils.isEmpty(timedText.text))
            return;

        timedText.wordFlags = new ArrayList<>(timedText.wordSpans.size());
        for (int i = 0; i < timedText.wordSpans.size(); i++) {
            timedText.wordFlags.add(true);
        }
        updateRenderedText();
    }

    /**
     * With keepSelections, existing flags survive only if their count matches wordSpans; for
     * example 5 spans with 4 flags are reset to 5 hidden words.
     */
    public final void ensureSelections(boolean keepSelections) {
        if (timedText == null || TextUtils.isEmpty(timedText.text))
            return;
        if (!keepSelections || timedText.wordFlags == null || timedText.wordFlags.size() != timedText.wordSpans.size()) {
            timedText.wordFlags = new ArrayList<>(timedText.wordSpans.size());
            for (int i = 0; i < timedText.wordSpans.size(); i++) {
                timedText.wordFlags.add(false);
            }
        }
        updateRenderedText();
    }

    /**
     * Calling with the current mode does nothing; switching on hides every word unless flags are
     * kept, and switching off reveals all of them.
     */
    public void setHighlightMode(boolean flag, boolean keepSelections) {
        if (highlightMode == flag)
            return;
        highlightMode = flag;
        if (highlightMode)
            ensureSelections(keepSelections);
        else
            selectAll();
    }

    public Cue getTimedText() {
        return timedText;
    }

    public final void initColors() {
        // Colours are loaded once; the Integer fields are unboxed in updateRenderedText, which is
        // why every constructor calls this.
        if (textColor == null) {
            focusedColor = ContextCompat.getColor(getContext(), R.color.subtitle_text_focused);
            textColor = ContextCompat.getColor(getContext(), R.color.subtitle_text);
        }
        setTextIsSelectable(true);
    }

    public boolean isLoopSelected() {
        return loopSelected;
    }

    public final void updateRenderedText() {
        int currentTextColor = loopSelected ? focusedColor : textColor;

        if (timedText != null && !TextUtils.isEmpty(timedText.text)) {
            final SpannableString sp = new SpannableString(timedText.text);

            sp.setSpan(new ForegroundColorSpan(currentTextColor), 0, sp.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            // Words not revealed yet are hidden behind a block of the text colour
            for (int i = 0; i < timedText.wordSpans.size(); i++) {
                int start = timedText.wordSpans.get(i).first;
                int end = timedText.wordSpans.get(i).second;
                // wordFlags must be at least as long as wordSpans; selectAll and ensureSelections
                // both build it with that size.
                boolean flag = timedText.wordFlags.get(i);
                if (!flag) {
                    sp.setSpan(new BackgroundColorSpan(currentTextColor), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    sp.setSpan(new ForegroundColorSpan(Color.argb(0, 0, 0, 0)), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
            setText(sp);
        } else {
            setText(" ");
        }
    }

    public void setLoopSelected(boolean isFocused) {
        // Only a cue with non-empty text can show the focused colour.
        this.loopSelected = isFocused && timedText != null && !TextUtils.isEmpty(timedText.text);

        updateRenderedText();
    }

    public void setTimedText(Cue timedText) {
        this.timedText = timedText;
        setText((this.timedText = timedText) != null && !TextUtils.isEmpty(this.timedText.text) ? this.timedText.text : " ");
    }


    public interface OnSelectionChangedListener {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);

    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (timedText != null && !TextUtils.isEmpty(timedText.text)) {
            // The character offset nearest the touch is compared with inclusive ends, so a touch
            // just after a word's last character also reveals it.
            int offset = getOffsetForPosition(event.getX(), event.getY());

            // Reveal the hidden word under the touch
            for (int i = 0; i < timedText.wordSpans.size(); i++) {
                int start = timedText.wordSpans.get(i).first;
                int end = timedText.wordSpans.get(i).second;
                if ((start <= offset && offset <= end)){
                    // Only the first hidden word that matches is revealed; already revealed
                    // matches are passed over and the loop continues.
                    if (!timedText.wordFlags.get(i)) {
                        timedText.wordFlags.set(i, true);
                        updateRenderedText();
                        break;
                    }
                }
            }
        }

        // The touch still reaches TextView, so selection and its callbacks keep working after a
        // reveal.
        return super.onTouchEvent(event);
    }
}
