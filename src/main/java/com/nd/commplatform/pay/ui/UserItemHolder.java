/*
 * Binds a list data object to a user row, showing a name, extra text, a mark image and an avatar
 * loaded asynchronously through AccountManager. Every bind and clear destroys the previous icon
 * callback first, so a late result for an earlier item cannot overwrite a recycled row. The
 * alternating background changes only when updateBackground is called, not on bind.
 */
package com.nd.commplatform.pay.ui;

import android.graphics.Bitmap;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.widget.NdUserListItem;

public class UserItemHolder<T> extends ItemViewHolder {

    protected ListItemData2<T> data = null;

    protected NdUserListItem itemView;

    protected NdCallbackListener<NdIcon> iconListener;

    public UserItemHolder(NdUserListItem view, ListItemData2<T> data_) {
        data = data_;
        itemView = view;

    }

    private void cancelIconLoad() {
        if (iconListener != null) {
            iconListener.destroy();
            iconListener = null;
        }
    }

    /**
     * Returns null when no data wrapper is set; otherwise it returns the wrapped item, which clear
     * sets to null.
     */
    public T getData() {
        return data == null ? null : data.getData();
    }

    /**
     * Binds with the mark image shown.
     */
    public void bind(T data_) {
        bind(data_, true);
    }

    /**
     * setData runs before the title, extra text and icon are read, so all three come from the new
     * item. The based argument only decides whether the mark is drawn.
     */
    public void bind(T data_, boolean based) {
        cancelIconLoad();

        data.setData(data_);

        itemView.nameView.setText(data.getTitle());
        itemView.extraView.setText(data.getExtra());
        updateAvatar(based);

        loadIcon(data.getIconUrl(), data.getIconCheckSum());
    }

    /**
     * Changes only the displayed name; data is left untouched and the next bind overwrites it.
     */
    public void setName(String username) {
        itemView.nameView.setText(username);
    }

    /**
     * The default avatar is shown first and a null checksum is sent as "". Unlike the message row,
     * a checksum returned without a bitmap is still stored in data, while the avatar keeps its
     * default image.
     */
    protected void loadIcon(final String url, final String checksum) {
        resetIcon();
        if (url != null) {
            String usedChecksum = checksum == null ? "" : checksum;
            final AccountManager mgr = AccountManager.getInstance();
            iconListener = new NdCallbackListener<NdIcon>() {

                public void onIconLoaded(int arg0, NdIcon icon) {
                    if (icon != null) {
                        Bitmap bmp = icon.getImg();
                        if (bmp != null) {
                            data.setIconCheckSum(icon.getCheckSum());
                            itemView.avatarView.setImageBitmap(bmp);
                        } else if (icon.getCheckSum() != null) {
                            data.setIconCheckSum(icon.getCheckSum());
                        }
                    }
                }

                @Override
                public void callback(int arg0, NdIcon arg1) {
                    onIconLoaded(arg0, arg1);
                }

            };
            int density = InputValidator.getDensity(itemView.getContext());
            mgr.loadIcon(url, usedChecksum, density, itemView.getContext(),
                    iconListener);
        }
    }

    /**
     * true shows user_item_mark; false clears the mark image.
     */
    protected void updateAvatar(boolean based) {
        if (based) {
            itemView.markView.setImageResource(Res.drawable.user_item_mark);
        } else {
            itemView.markView.setImageDrawable(null);
        }
    }

    /**
     * Cancels the pending load, drops the item and resets the name placeholder, extra text, mark
     * and avatar. The background is left unchanged.
     */
    public void clear() {
        cancelIconLoad();

        data.setData(null);

        itemView.nameView.setText(Res.string.empty_item_title);
        itemView.extraView.setText("");
        itemView.markView.setImageDrawable(null);

        resetIcon();
    }

    protected void resetIcon() {
        itemView.avatarView.setImageResource(Res.drawable.default_icon);
    }

    /**
     * Even positions get the even background and odd ones the odd background; for example,
     * position 0 uses list_item_bg_even.
     */
    public void updateBackground() {
        int pos = getPosition();
        if (pos % 2 == 0) {
            itemView.setBackgroundResource(Res.drawable.list_item_bg_even);
        } else {
            itemView.setBackgroundResource(Res.drawable.list_item_bg_odd);
        }
    }

}
