// Stand-in for sapereaude's MaskedEditText: an EditText that formats what is typed into a mask, where '#' is a
// typed character and every other mask character a literal ("##/##" shows "0727" as "07/27"). The mask comes
// from a layout attribute named "mask" (any namespace, e.g. app:mask with <attr name="mask" format="string"/>
// declared by the app), else from android:tag, or from setMask. getRawText() is the text without the literals.
package br.com.sapereaude.maskedEditText;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class MaskedEditText extends EditText {
    private String mask;
    private boolean formatting;

    public MaskedEditText(Context context) { this(context, null); }
    public MaskedEditText(Context context, AttributeSet attrs) { this(context, attrs, android.R.attr.editTextStyle); }

    public MaskedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        String fromAttrs = null;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++)
            if ("mask".equals(attrs.getAttributeName(i)))
                fromAttrs = attrs.getAttributeValue(i);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting || mask == null)
                    return;
                String masked = applyMask(rawOf(s));
                if (masked.contentEquals(s))
                    return;
                formatting = true;
                s.replace(0, s.length(), masked);
                formatting = false;
                setSelection(s.length());
            }
        });
        setMask(fromAttrs != null ? fromAttrs : getTag() instanceof String ? (String) getTag() : null);
    }

    public void setMask(String mask) {
        this.mask = mask == null || mask.isEmpty() ? null : mask;
        if (this.mask != null && getText() != null)
            setText(getText().toString()); // reformats through the watcher
    }

    /** What was typed, without the mask's literal characters. */
    public String getRawText() {
        return rawOf(getText() == null ? "" : getText());
    }

    /** Walks the text along the mask: literals in their places are dropped, everything else is input. */
    private String rawOf(CharSequence text) {
        if (mask == null)
            return text.toString();
        StringBuilder raw = new StringBuilder();
        int m = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (m < mask.length() && mask.charAt(m) != '#' && mask.charAt(m) == c) {
                m++;
                continue;
            }
            while (m < mask.length() && mask.charAt(m) != '#')
                m++;
            if (m >= mask.length())
                break; // more input than the mask holds
            raw.append(c);
            m++;
        }
        return raw.toString();
    }

    /** Places the input into the mask's '#' slots; literals are shown only up to the last typed character. */
    private String applyMask(String raw) {
        StringBuilder out = new StringBuilder();
        int r = 0;
        for (int m = 0; m < mask.length() && r < raw.length(); m++)
            out.append(mask.charAt(m) == '#' ? raw.charAt(r++) : mask.charAt(m));
        return out.toString();
    }
}
