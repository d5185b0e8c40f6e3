package com.quamevio.dejiaassistant.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher with empty before/after callbacks. Every text change is handed to each of the hook
 * methods below; a subclass overrides the one it needs (the screens use different names for it).
 */
public abstract class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        onTextChange(s, start, before, count);
        onInputChanged(s, start, before, count);
        onTextUpdated(s, start, before, count);
        onChanged(s, start, before, count);
        onTextEdited(s, start, before, count);
        textChanged(s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public void onTextChange(CharSequence s, int start, int before, int count) {
    }

    public void onInputChanged(CharSequence s, int start, int before, int count) {
    }

    public void onTextUpdated(CharSequence s, int start, int before, int count) {
    }

    public void onChanged(CharSequence s, int start, int before, int count) {
    }

    public void onTextEdited(CharSequence s, int start, int before, int count) {
    }

    public void textChanged(CharSequence s, int start, int before, int count) {
    }
}
