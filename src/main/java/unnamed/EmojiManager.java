/*
 * Keeps one user's sticker packages in memory and in shared preferences under a key equal to the
 * user uid, next to a fixed basic package built from EmojiFilter's arrays. init must run first to
 * choose the preferences file and the user. load rebuilds the list from the stored JSON, and
 * syncEmojiPackages reruns it on a background thread. saveBigEmojiPackage merges one package,
 * writes the whole list back and notifies listeners on the UI thread. Methods that touch the list
 * lock the single instance.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.garmevo.im.chat.bean.BigEmojiPackage;
import com.garmevo.im.chat.bean.EmojiBean;
import com.garmevo.im.chat.bean.EmojiPackage;
import com.garmevo.im.chat.bean.StickersBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

// 表情包管理：基础表情与按用户保存的贴图表情包
public class EmojiManager {

    private static final EmojiManager instance = new EmojiManager();

    private SharedPreferences preferences;
    private String userUid;
    /**
     * Replaced as a whole by init and load rather than cleared, so lists returned earlier by
     * getBigEmojiPackages stay as they were.
     */
    private List<BigEmojiPackage> bigEmojiPackages = new ArrayList<>();
    private final List<OnEmojiModifyListener> listeners = new ArrayList<>();

    public static EmojiManager getInstance() {
        return instance;
    }

    public synchronized void init(Context context, String userUid) {
        this.preferences = context.getSharedPreferences("emoji_packages", Context.MODE_PRIVATE);
        this.userUid = userUid;
        // Emptied before load, so no package object from a previous user is reused.
        bigEmojiPackages = new ArrayList<>();
        load();
    }

    // 读取当前用户保存的贴图表情包，已有的包对象沿用，使各处持有的包一起更新
    private synchronized boolean load() {
        // Without preferences or a non-empty uid nothing is read and the list stays as it was;
        // syncEmojiPackages passes this false on.
        if (preferences == null || userUid == null || userUid.isEmpty()) {
            return false;
        }
        List<BigEmojiPackage> loaded = new ArrayList<>();
        try {
            // A user with nothing stored reads as an empty array.
            JSONArray array = new JSONArray(preferences.getString(userUid, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                BigEmojiPackage emojiPackage = new BigEmojiPackage();
                // Matching by id reuses the existing object, so code holding it sees the new name
                // and stickers.
                for (BigEmojiPackage known : bigEmojiPackages) {
                    if (known.id.equals(json.getString("id"))) {
                        emojiPackage = known;
                    }
                }
                emojiPackage.id = json.getString("id");
                emojiPackage.name = json.optString("name");
                // A fresh list each time, so a reused package keeps none of its earlier stickers.
                emojiPackage.stickers = new ArrayList<>();
                JSONArray stickers = json.getJSONArray("stickers");
                for (int j = 0; j < stickers.length(); j++) {
                    StickersBean sticker = new StickersBean();
                    sticker.id = stickers.getJSONObject(j).getString("id");
                    sticker.url = stickers.getJSONObject(j).getString("url");
                    emojiPackage.stickers.add(sticker);
                }
                loaded.add(emojiPackage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bigEmojiPackages = loaded;
        return true;
    }

    public static List<EmojiPackage> getBasicEmojiPackages() {
        EmojiPackage basic = new EmojiPackage();
        basic.id = "basic";
        // The tab name is the first emoji text itself.
        basic.name = EmojiFilter.emojiTexts[0];
        for (int i = 0; i < EmojiFilter.emojiResIds.length; i++) {
            // Index i records the position in EmojiFilter's arrays; type 1 marks an emoji.
            basic.emojis.add(new EmojiBean(EmojiFilter.emojiResIds[i], 1, i));
        }
        List<EmojiPackage> packages = new ArrayList<>();
        packages.add(basic);
        return packages;
    }

    // 小表情包：即基础表情包
    public static List<EmojiPackage> getEmojiPackages() {
        return getBasicEmojiPackages();
    }

    public synchronized List<BigEmojiPackage> getBigEmojiPackages() {
        // Returns a copy of the list, so callers can iterate while saves happen; the package
        // objects themselves are shared.
        return new ArrayList<>(bigEmojiPackages);
    }

    // 保存用户的贴图表情包，新包通知包变更，已有包通知表情变更
    public void saveBigEmojiPackage(BigEmojiPackage emojiPackage) {
        boolean known = false;
        JSONArray array = new JSONArray();
        synchronized (this) {
            for (BigEmojiPackage saved : bigEmojiPackages) {
                // For a package already known, its fields are overwritten in place, so holders of
                // that object see the change.
                if (saved.id.equals(emojiPackage.id)) {
                    saved.name = emojiPackage.name;
                    saved.stickers = emojiPackage.stickers;
                    known = true;
                }
            }
            if (!known) {
                bigEmojiPackages.add(emojiPackage);
            }
            try {
                for (BigEmojiPackage saved : bigEmojiPackages) {
                    JSONArray stickers = new JSONArray();
                    for (StickersBean sticker : saved.stickers) {
                        stickers.put(new JSONObject().put("id", sticker.id).put("url", sticker.url));
                    }
                    array.put(new JSONObject().put("id", saved.id).put("name", saved.name).put("stickers", stickers));
                }
            } catch (JSONException e) {
                // A JSONException from put is rethrown as an unchecked exception.
                throw new IllegalArgumentException(e);
            }
            // The whole list is rewritten on every save; apply writes it to disk in the
            // background.
            preferences.edit().putString(userUid, array.toString()).apply();
        }
        // A new package means the set of tabs changed; an existing one means only its stickers
        // changed.
        final boolean packagesModified = !known;
        ThreadUtils.runOnUiThread(() -> {
            // Iterates a copy so listeners may remove themselves during the callback.
            for (OnEmojiModifyListener listener : new ArrayList<>(listeners)) {
                if (packagesModified) {
                    listener.onPackagesModified();
                } else {
                    listener.onEmojisModified();
                }
            }
        });
    }

    // 在后台重新读取用户的表情包，无用户时回调 false
    public void syncEmojiPackages(Utils.Consumer<Boolean> consumer) {
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                // Runs on an IO thread; the result reaches the consumer through onSuccess.
                return load();
            }

            @Override
            public void onSuccess(Boolean result) {
                consumer.accept(result);
            }
        });
    }

    public void addOnEmojiModifyListener(OnEmojiModifyListener listener) {
        listeners.add(listener);
    }

    public void removeOnEmojiModifyListener(OnEmojiModifyListener listener) {
        listeners.remove(listener);
    }

    public interface OnEmojiModifyListener {
        void onPackagesModified();

        void onEmojisModified();
    }
}
