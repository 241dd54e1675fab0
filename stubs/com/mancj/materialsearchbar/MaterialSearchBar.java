// Stands in for MaterialSearchBar (com.mancj.materialsearchbar.MaterialSearchBar): a search bar that opens when
// tapped, showing a text field (its keyboard search action confirms the text), a close button and the last
// suggestions, each with a delete button; it reports opening, closing and confirming to its listener.
package com.mancj.materialsearchbar;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import b.g.a.h.b_2;

import java.util.ArrayList;
import java.util.List;

public class MaterialSearchBar extends LinearLayout {

    public interface OnSearchActionListener {
        void onSearchStateChanged(boolean enabled);

        void onSearchConfirmed(CharSequence text);

        void onButtonClicked(int buttonCode);
    }

    private final TextView placeholder;
    private final EditText searchEdit;
    private final ImageView closeButton;
    private final LinearLayout suggestionsList;
    private OnSearchActionListener listener;
    private b_2.a suggestionsListener;
    private List<String> suggestions = new ArrayList<>();
    private int maxSuggestionCount = 5;
    private boolean searchEnabled;

    /**
     * Builds its views in code and never reads attrs, so XML attributes such as the hint,
     * placeholder, speech mode or maximum suggestion count do nothing in this stub, unlike the
     * library, which applies them from its layout attributes.
     */
    public MaterialSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        addView(bar, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        placeholder = new TextView(context);
        placeholder.setText(android.R.string.search_go);
        placeholder.setPadding(32, 32, 32, 32);
        placeholder.setOnClickListener(v -> enableSearch());
        bar.addView(placeholder, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        searchEdit = new EditText(context);
        searchEdit.setSingleLine(true);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setVisibility(GONE);
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (listener != null) {
                listener.onSearchConfirmed(searchEdit.getText());
            }
            return true;
        });
        bar.addView(searchEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        closeButton = new ImageView(context);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setVisibility(GONE);
        closeButton.setOnClickListener(v -> a());
        bar.addView(closeButton);

        suggestionsList = new LinearLayout(context);
        suggestionsList.setOrientation(VERTICAL);
        suggestionsList.setVisibility(GONE);
        addView(suggestionsList, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setOnSearchActionListener(OnSearchActionListener listener) {
        this.listener = listener;
    }

    public void setSuggestionsClickListener(b_2.a listener) {
        suggestionsListener = listener;
    }

    public String getText() {
        return searchEdit.getText().toString();
    }

    public void setText(String text) {
        searchEdit.setText(text);
    }

    /**
     * Sets the elevation of the whole bar, which here has no card, unlike the library, which sets
     * the elevation of the CardView its bar sits in.
     */
    public void setCardViewElevation(int elevation) {
        setElevation(elevation);
    }

    /** Adds a listener to the text field. */
    public void a(TextWatcher watcher) {
        searchEdit.addTextChangedListener(watcher);
    }

    public List<String> getLastSuggestions() {
        return suggestions;
    }

    public void setLastSuggestions(List<String> suggestions) {
        this.suggestions = new ArrayList<>(suggestions);
        showSuggestions();
    }

    /** Replaces the suggestions shown. */
    public void a(List<String> suggestions) {
        setLastSuggestions(suggestions);
    }

    public void setMaxSuggestionCount(int count) {
        maxSuggestionCount = count;
        showSuggestions();
    }

    /** Opens the search: the text field takes the keyboard and the suggestions show. */
    private void enableSearch() {
        if (searchEnabled) {
            return;
        }
        searchEnabled = true;
        placeholder.setVisibility(GONE);
        searchEdit.setVisibility(VISIBLE);
        closeButton.setVisibility(VISIBLE);
        searchEdit.requestFocus();
        inputMethodManager().showSoftInput(searchEdit, 0);
        showSuggestions();
        if (listener != null) {
            listener.onSearchStateChanged(true);
        }
    }

    /** Closes the search. */
    public void a() {
        if (!searchEnabled) {
            return;
        }
        searchEnabled = false;
        inputMethodManager().hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        searchEdit.clearFocus();
        searchEdit.setVisibility(GONE);
        closeButton.setVisibility(GONE);
        placeholder.setVisibility(VISIBLE);
        showSuggestions();
        if (listener != null) {
            listener.onSearchStateChanged(false);
        }
    }

    private InputMethodManager inputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void showSuggestions() {
        suggestionsList.removeAllViews();
        int count = Math.min(suggestions.size(), maxSuggestionCount);
        for (int i = 0; i < count; i++) {
            final int position = i;
            LinearLayout row = new LinearLayout(getContext());
            TextView text = new TextView(getContext());
            text.setText(suggestions.get(i));
            text.setPadding(32, 24, 32, 24);
            row.addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            ImageView delete = new ImageView(getContext());
            delete.setImageResource(android.R.drawable.ic_menu_delete);
            row.addView(delete);
            row.setOnClickListener(v -> {
                if (suggestionsListener != null) {
                    suggestionsListener.b(position, v);
                }
            });
            delete.setOnClickListener(v -> {
                if (suggestionsListener != null) {
                    suggestionsListener.a(position, v);
                }
            });
            suggestionsList.addView(row);
        }
        suggestionsList.setVisibility(searchEnabled && count > 0 ? VISIBLE : GONE);
    }
}
