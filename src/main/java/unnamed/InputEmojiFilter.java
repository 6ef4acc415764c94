/*
 * Emoji filter for input fields, behaving exactly like EmojiFilter.
 */
package unnamed;

import android.content.Context;

// 输入框的表情过滤器
public class InputEmojiFilter extends EmojiFilter {

    public InputEmojiFilter(Context context, int sizeDp) {
        super(context, sizeDp);
    }
}
