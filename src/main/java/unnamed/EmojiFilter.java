/*
 * Replaces known emoji character sequences with sized image spans as text enters a view.
 * emojiTexts and emojiResIds are parallel arrays, so entry i of one pairs with entry i of the
 * other. filter scans only the incoming range and returns null when nothing matched, which tells
 * InputFilter to keep the source unchanged.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import androidx.core.content.ContextCompat;

import com.garmevo.im.chat.R;

// 将文本中的表情字符显示为表情图片
public class EmojiFilter implements InputFilter {

    public static String[] emojiTexts = {
            "\uD83D\uDE02", "\uD83D\uDE0D", "\uD83D\uDE05", "\uD83D\uDE0B",
            "\uD83D\uDE31", "\uD83D\uDE0F", "\uD83D\uDE2D"};

    public static int[] emojiResIds = {
            R.drawable.e_02_joy, R.drawable.e_03_heart_eyes, R.drawable.e_04_sweat_smile, R.drawable.e_07_yum,
            R.drawable.e_12_scream, R.drawable.e_14_smirk, R.drawable.e_23_sob};

    private final Context context;
    private final int sizePx;

    public EmojiFilter(Context context, int sizeDp) {
        this.context = context;
        // Converts dp to pixels, rounding to nearest: at density 1.5, 12 dp gives 18.5, truncated
        // to 18.
        this.sizePx = (int) (sizeDp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        SpannableStringBuilder builder = null;
        String text = source.subSequence(start, end).toString();
        for (int i = 0; i < emojiTexts.length; i++) {
            for (int at = text.indexOf(emojiTexts[i]); at >= 0; at = text.indexOf(emojiTexts[i], at + 1)) {
                if (builder == null) {
                    // Copies only start to end, so the match offsets found in text line up with
                    // the builder.
                    builder = new SpannableStringBuilder(source, start, end);
                }
                Drawable drawable = ContextCompat.getDrawable(context, emojiResIds[i]);
                drawable.setBounds(0, 0, sizePx, sizePx);
                builder.setSpan(new ImageSpan(drawable), at, at + emojiTexts[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }
}
