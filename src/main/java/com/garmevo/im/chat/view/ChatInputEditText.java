/*
 * Adds mention tracking to an edit text: every insertion is reported to an optional listener, and
 * a map from mention text to user id lets getMentionList find where each known mention still
 * appears. The map is only ever added to, so a mention that is typed and later deleted simply
 * stops being found in the text.
 */
package com.garmevo.im.chat.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

// 支持@提及的输入框
public class ChatInputEditText extends AppCompatEditText {

    // "@名称 " -> 用户id
    private final Map<String, Object> mentionMap = new LinkedHashMap<>();
    private OnMentionInputListener mentionListener;

    public ChatInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the length of newly inserted text; pure deletions give 0 and are not
                // reported, and the listener gets only the inserted characters, such as "@" when
                // one is typed.
                if (count > 0 && mentionListener != null) {
                    mentionListener.onMentionInput(s.subSequence(start, start + count).toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setMentionMap(Map<String, Object> mentions) {
        // Merges into the existing map; a key already present takes the new user id.
        mentionMap.putAll(mentions);
    }

    // 文本中仍存在的每个提及的位置与用户id
    public ArrayList<HashMap<String, Object>> getMentionList() {
        ArrayList<HashMap<String, Object>> mentions = new ArrayList<>();
        String text = String.valueOf(getText());
        for (Map.Entry<String, Object> entry : mentionMap.entrySet()) {
            // Every occurrence counts: for key "@Bob " in "@Bob @Bob ", starts 0 and 5 give two
            // entries ending at 5 and 10; results follow the map's insertion order, then position.
            for (int start = text.indexOf(entry.getKey()); start >= 0; start = text.indexOf(entry.getKey(), start + 1)) {
                HashMap<String, Object> mention = new HashMap<>();
                mention.put("start", start);
                mention.put("end", start + entry.getKey().length());
                mention.put("userId", entry.getValue());
                mentions.add(mention);
            }
        }
        return mentions;
    }

    public void setOnMentionInputListener(OnMentionInputListener listener) {
        this.mentionListener = listener;
    }

    public interface OnMentionInputListener {
        void onMentionInput(String str);
    }
}
