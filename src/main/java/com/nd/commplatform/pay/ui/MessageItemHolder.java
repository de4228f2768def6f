/*
 * Binds one list entry to a message-list row. It sets the title, display subtitle, extra text, a
 * hidden state view, a background that alternates with position, and an icon fetched
 * asynchronously through AccountManager. Each bind and clear first destroys the pending icon
 * callback, so a result for an earlier entry cannot land in a recycled row.
 */
package com.nd.commplatform.pay.ui;

import android.graphics.Bitmap;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.widget.NdMessageListItem;

public class MessageItemHolder<T> extends ItemViewHolder {

    /**
     * One data wrapper is reused for every entry bound to this row; bind and clear overwrite its
     * content.
     */
    protected ListEntryBase<T> data;

    protected NdMessageListItem itemView;

    protected NdCallbackListener<NdIcon> iconListener;

    public MessageItemHolder(NdMessageListItem view, ListEntryBase<T> data_) {
        itemView = view;
        data = data_;
    }

    private void updateBackground() {
        int pos = getPosition();
        // Even positions get the even background and odd ones the odd background; for example,
        // position 3 uses list_item_bg_odd.
        if (pos % 2 == 0) {
            itemView.setBackgroundResource(Res.drawable.list_item_bg_even);
        } else {
            itemView.setBackgroundResource(Res.drawable.list_item_bg_odd);
        }
    }

    /**
     * Destroys the callback and drops the reference, so a later result for it does not reach this
     * row.
     */
    private void cancelIconLoad() {
        if (iconListener != null) {
            iconListener.destroy();
            iconListener = null;
        }
    }

    protected void resetIcon() {
        itemView.iconView.setImageResource(Res.drawable.default_icon);
    }

    public void bind(T entry_) {
        cancelIconLoad();

        data.setData(entry_);

        itemView.titleView.setText(data.getTitle());
        itemView.subtitleView.setText(data.getDisplaySubtitle());
        itemView.extraView.setText(data.getExtra());
        // 8 is the value of View.GONE, so the state view is always hidden after a bind.
        itemView.stateView.setVisibility(8);

        updateBackground();
        // The URL and checksum are read from data after setData, so they belong to the entry just
        // bound.
        loadIcon(data.getIconUrl(), data.getIconCheckSum());
    }

    /**
     * The default icon is shown first and stays when the URL is null or the load brings no bitmap.
     * A null checksum is sent as "". On success, the returned checksum is written back into data
     * together with the displayed bitmap.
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
                            itemView.iconView.setImageBitmap(bmp);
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
     * Returns the row to its empty state: data is null, the placeholder title shows, the texts are
     * blank, and the default icon appears. The background still follows the position.
     */
    public void clear() {
        cancelIconLoad();

        data.setData(null);

        itemView.titleView.setText(Res.string.empty_item_title);
        itemView.subtitleView.setText("");
        itemView.extraView.setText("");
        itemView.stateView.setVisibility(8);

        updateBackground();
        resetIcon();
    }

}
