/*
 * Binds each friend entry from SocialData to a recycled row view, choosing one of three row
 * layouts per entry: a hint row, a send-to-all row, or a populated row with avatar, name, level
 * and gift state. Row clicks are not handled here but forwarded through Callback as sendAll,
 * refresh or send(friend). getView reads the entry from socialData each time it binds, and the
 * isRefreshing flag swaps the refresh button for a progress indicator on every row. setRefreshing
 * and update only trigger a rebind of the visible rows, while clear trims the list down to its
 * first entry.
 */
package net.zalvotix.androidresub.ui.friends;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.List;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.model.apis.Facebook;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.model.initialize.Messages;
import net.zalvotix.androidresub.model.initialize.SocialData;
import net.zalvotix.androidresub.ui.widget.AutoResizeTextView;

public class FriendsAdapter extends ArrayAdapter<SocialData.Friend> {
    //Fields
    private int layoutResourceId;
    private final SocialData socialData;
    private final Callback callback;
    /**
     * Decides, for every bound row, whether the refresh button or the progress indicator is
     * visible; it changes only through setRefreshing.
     */
    private boolean isRefreshing;

    //Methods
    public FriendsAdapter(Context context, int layoutResourceId, SocialData socialData, Callback callback) {
        // ArrayAdapter takes its item count from this list, while getView indexes
        // socialData.getData() directly by the same position.
        super(context, layoutResourceId, socialData.getData());
        this.layoutResourceId = layoutResourceId;
        this.socialData = socialData;
        this.callback = callback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendViewHolder holder;
        // Views are inflated and looked up only when no recycled view is offered; the holder
        // stored as the tag saves the findViewById calls on later binds.
        if (convertView == null) {
            // The cast requires the adapter's context to be an Activity, or inflation throws
            // ClassCastException.
            convertView = ((Activity) getContext()).getLayoutInflater().inflate(layoutResourceId, parent, false);
            holder = new FriendViewHolder();
            holder.friendsRowHint = convertView.findViewById(R.id.friend_row_hint);
            holder.friendsRowPopulated = convertView.findViewById(R.id.friend_row_populated);
            holder.friendsRowAll = convertView.findViewById(R.id.friend_row_all);
            holder.hintMessage = convertView.findViewById(R.id.friends_row_hint_message);
            holder.friendActiveImage = convertView.findViewById(R.id.friend_active);
            holder.friendAvatar = convertView.findViewById(R.id.friend_avatar);
            holder.friendLevel = convertView.findViewById(R.id.friend_level);
            holder.friendName = convertView.findViewById(R.id.friend_name);
            holder.sendGiftLayout = convertView.findViewById(R.id.friend_send_gift_holder);
            holder.sentGiftLayout = convertView.findViewById(R.id.gift_sent);
            holder.sendAllMessage = convertView.findViewById(R.id.friends_send_row_text);
            holder.sendAllButton = convertView.findViewById(R.id.send_all);
            // These two listeners do not depend on the position, so they are attached once per
            // inflated view.
            holder.sendAllButton.setOnClickListener(view -> callback.sendAll());
            holder.refreshButton = convertView.findViewById(R.id.refresh);
            holder.refreshButton.setOnClickListener(view -> callback.refresh());
            holder.refreshIndicator = convertView.findViewById(R.id.refresh_indicator);
            convertView.setTag(holder);
        } else {
            holder = (FriendViewHolder) convertView.getTag();
        }

        holder.refreshButton.setVisibility(isRefreshing ? View.GONE : View.VISIBLE);
        holder.refreshIndicator.setVisibility(isRefreshing ? View.VISIBLE : View.GONE);

        List<SocialData.Friend> data = socialData.getData();
        SocialData.Friend friend = data.get(position);
        // A null entry skips all content binding; only the row sizing at the end is applied.
        if (friend != null) {
            Messages messages = Initialize.get().getData().getMessages();
            holder.sendAllMessage.setText(messages.getFriendGiftMessage());
            // A hint entry shows the send-to-all row when other entries follow it (for example
            // size 5) and the plain hint row when it is the only entry (size 1).
            if (friend.isHint) {
                holder.friendsRowPopulated.setVisibility(View.GONE);
                if (data.size() > 1) {
                    holder.friendsRowHint.setVisibility(View.GONE);
                    holder.friendsRowAll.setVisibility(View.VISIBLE);
                } else {
                    holder.friendsRowHint.setVisibility(View.VISIBLE);
                    holder.friendsRowAll.setVisibility(View.GONE);
                }
                // Guests see the bonus message in the hint; signed-in users see the gift message.
                if (Initialize.get().getUser().isGuest()) {
                    holder.hintMessage.setText(messages.getFriendBonusMessage());
                } else {
                    holder.hintMessage.setText(messages.getFriendGiftMessage());
                }
            } else {
                holder.friendsRowPopulated.setVisibility(View.VISIBLE);
                holder.friendsRowHint.setVisibility(View.GONE);
                holder.friendsRowAll.setVisibility(View.GONE);
                // The image is shown only for friends whose isActive() is false; INVISIBLE keeps
                // its space so the row layout does not shift.
                if (friend.isActive()) {
                    holder.friendActiveImage.setVisibility(View.INVISIBLE);
                } else {
                    holder.friendActiveImage.setVisibility(View.VISIBLE);
                }
                ImageLoader.create(getContext()).getItemByUrl(Facebook.getFacebookPictureURL(friend.getFacebookId()))
                        .getImage(holder.friendAvatar);
                holder.friendName.setText(friend.getName());
                holder.friendLevel.setText(parent.getContext().getString(R.string.title_friend_level, friend.getLevel()));
                // The listener is reset on every bind because a recycled view would otherwise
                // still send to the friend it showed before.
                holder.sendGiftLayout.setOnClickListener(view -> callback.send(friend));
                // Only the exact status "available" shows the send button; any other value,
                // including null, shows the sent marker instead.
                if ("available".equals(friend.getGiftStatus())) {
                    holder.sendGiftLayout.setVisibility(View.VISIBLE);
                    holder.sentGiftLayout.setVisibility(View.GONE);
                } else {
                    holder.sendGiftLayout.setVisibility(View.GONE);
                    holder.sentGiftLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        // Each row gets one sixth of the parent's current height, for example a 900 px parent
        // gives 150 px rows.
        convertView.getLayoutParams().height = (int) (parent.getHeight() / 6f);
        convertView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        return convertView;
    }

    /**
     * The friend argument is not used; every visible row is rebound.
     */
    public void update(SocialData.Friend friend) {
        notifyDataSetChanged();
    }

    public void setRefreshing(boolean refreshing) {
        isRefreshing = refreshing;
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        int size = socialData.getData().size();
        if (size <= 1) return;
        // For size 4 this removes indices 1 to 3 straight from the socialData list.
        socialData.getData().subList(1, size).clear();
    }

    //Inner Classes
    static class FriendViewHolder {
        /**
         * Views of the plain hint row.
         */
        LinearLayout friendsRowHint;
        AutoResizeTextView hintMessage;

        /**
         * Views of the populated friend row.
         */
        ConstraintLayout friendsRowPopulated;
        ImageView friendActiveImage;
        ImageView friendAvatar;
        AutoResizeTextView friendLevel;
        AutoResizeTextView friendName;
        AppCompatImageView sendGiftLayout;
        AppCompatImageView sentGiftLayout;

        /**
         * Views of the send-to-all row, plus the refresh controls toggled by isRefreshing.
         */
        ConstraintLayout friendsRowAll;
        AutoResizeTextView sendAllMessage;
        ImageView sendAllButton;
        AppCompatImageView refreshButton;
        ProgressBar refreshIndicator;
    }

    /**
     * Actions performed by the hosting screen; the adapter only forwards the clicks.
     */
    public interface Callback {
        void sendAll();

        void refresh();

        void send(SocialData.Friend friend);
    }
}
