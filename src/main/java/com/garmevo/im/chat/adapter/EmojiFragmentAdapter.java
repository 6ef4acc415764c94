/*
 * Feeds a ViewPager2 with one page fragment per emoji package, each showing a grid either of
 * stickers or of small emojis followed by a delete key. createFragment hands every new page the
 * shared click listener and its package and records the page by position. refreshPage and
 * refreshPages use those records to rebind live pages after the package list has been changed in
 * place. A page binds when its view is created and again on every refresh, and taps go to
 * OnEmojiClickListener as emoji, sticker or delete events.
 */
package com.garmevo.im.chat.adapter;

import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garmevo.im.chat.R;
import com.garmevo.im.chat.bean.BigEmojiPackage;
import com.garmevo.im.chat.bean.EmojiBean;
import com.garmevo.im.chat.bean.EmojiPackage;
import com.garmevo.im.chat.bean.StickersBean;

import java.util.ArrayList;
import java.util.List;

// 表情包页面：每个表情包一页
public class EmojiFragmentAdapter extends FragmentStateAdapter {

    /**
     * Shared by every page; handed to each new page in createFragment.
     */
    private final OnEmojiClickListener listener;
    /**
     * Kept by reference, not copied, so a caller can change this list and then call refreshPages;
     * getItemCount follows its current size.
     */
    private final List<EmojiPackage> emojiPackages;
    /**
     * Pages created so far, keyed by adapter position; a later createFragment for the same
     * position replaces the entry, and entries are never removed here.
     */
    private final SparseArray<EmojiPageFragment> pages = new SparseArray<>();

    public EmojiFragmentAdapter(AppCompatActivity activity, OnEmojiClickListener listener, List<EmojiPackage> emojiPackages) {
        super(activity);
        this.listener = listener;
        this.emojiPackages = emojiPackages;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        EmojiPageFragment page = new EmojiPageFragment();
        page.listener = listener;
        page.emojiPackage = emojiPackages.get(position);
        pages.put(position, page);
        return page;
    }

    @Override
    public int getItemCount() {
        return emojiPackages.size();
    }

    // 按当前位置的表情包重新绑定该页
    public void refreshPage(int position) {
        // Skips positions with no recorded page and positions past the end of a list that has
        // shrunk.
        EmojiPageFragment page = pages.get(position);
        if (page != null && position < emojiPackages.size()) {
            page.bind(emojiPackages.get(position));
        }
    }

    public void refreshPages() {
        // Walks the recorded keys rather than 0 to getItemCount, so only pages already created are
        // rebound.
        for (int i = 0; i < pages.size(); i++) {
            refreshPage(pages.keyAt(i));
        }
    }

    public interface OnEmojiClickListener {
        void onEmojiClick(View v, EmojiBean emojiBean);

        void onStickerClick(StickersBean stickersBean);

        void onDeleteClick();
    }

    // 表情页：小表情网格（末尾为删除键）或贴图网格
    public static class EmojiPageFragment extends Fragment {

        OnEmojiClickListener listener;
        EmojiPackage emojiPackage;
        private RecyclerView recyclerView;

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            recyclerView = new RecyclerView(inflater.getContext());
            // A page created before it has a view gets its package here, including any package
            // stored earlier by a refresh.
            bind(emojiPackage);
            return recyclerView;
        }

        void bind(EmojiPackage emojiPackage) {
            // Stored even when there is no view yet, so onCreateView later binds the latest
            // package.
            this.emojiPackage = emojiPackage;
            if (recyclerView == null || emojiPackage == null) {
                return;
            }
            // Sticker packages get a 4-column grid; every other package gets a 7-column emoji
            // grid.
            if (emojiPackage instanceof BigEmojiPackage) {
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
                // Copies the sticker list, so changes to the package after this bind do not reach
                // the shown adapter until the next bind.
                StickerAdapter adapter = new StickerAdapter(new ArrayList<>(((BigEmojiPackage) emojiPackage).stickers));
                adapter.setOnItemClickListener((a, view, position) -> listener.onStickerClick(adapter.getItem(position)));
                recyclerView.setAdapter(adapter);
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 7));
                List<EmojiBean> emojis = new ArrayList<>(emojiPackage.emojis);
                // Appends a delete key with itemType 2 and index -1 to a copy of the emojis; with
                // the 7 basic emojis that makes 8 cells, so the key sits alone on a second row.
                emojis.add(new EmojiBean(R.drawable.ic_emoji_delete, 2, -1));
                QuickEmojiAdapter adapter = new QuickEmojiAdapter(emojis);
                adapter.setOnItemClickListener((a, view, position) -> {
                    // The delete key is told apart by itemType 2, not by its position.
                    if (emojis.get(position).itemType == 2) {
                        listener.onDeleteClick();
                    } else {
                        listener.onEmojiClick(view, emojis.get(position));
                    }
                });
                recyclerView.setAdapter(adapter);
            }
        }
    }

    /**
     * Shows each sticker by parsing its url into a Uri for the image view of the shared item
     * layout.
     */
    static class StickerAdapter extends BaseQuickAdapter<StickersBean, BaseViewHolder> {

        StickerAdapter(List<StickersBean> data) {
            super(R.layout.item_emoji, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, StickersBean item) {
            ((ImageView) holder.getView(R.id.iv_emoji)).setImageURI(Uri.parse(item.url));
        }
    }
}
