package seldalia.xprocessmobile.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Pattern mask for an EditText, e.g. "#####-###" for the CEP. Each '#' takes one digit; any other
 * mask character is inserted only when a digit follows it, so backspace over it works, and an
 * already masked text comes back unchanged.
 */
public abstract class Mask {

    public static TextWatcher insert(final String mask, final EditText editText) {
        return new TextWatcher() {
            private boolean isUpdating = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Ignora o evento disparado pelo próprio setText deste método
                if (isUpdating) {
                    return;
                }
                // Only digits are kept, so separators already typed are dropped and rebuilt. For
                // "#####-###", both "123456" and "12345-6" give "12345-6".
                String str = Util.limpar(s.toString(), "0123456789");
                StringBuilder texto = new StringBuilder();
                int i = 0;
                // The loop stops when the digits run out, so a separator never ends the text:
                // "12345" stays "12345" and does not become "12345-". Digits beyond the mask are
                // dropped.
                for (int m = 0; m < mask.length() && i < str.length(); m++) {
                    if (mask.charAt(m) == '#') {
                        texto.append(str.charAt(i++));
                    } else {
                        texto.append(mask.charAt(m));
                    }
                }
                // setText fires onTextChanged again, and isUpdating skips it. The text is only set
                // when it changed.
                if (!texto.toString().equals(s.toString())) {
                    isUpdating = true;
                    editText.setText(texto);
                    // The caret goes to the end after each reformat, even when the edit was in the
                    // middle.
                    editText.setSelection(texto.length());
                    isUpdating = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }
}
