/*
 * Feeds a grid of avatar images to a RecyclerView. The adapter keeps its own list of avatar names.
 * Each row's holder loads the image for its name from a URL built by Client, rounds its corners,
 * and shows a check mark when the name matches the chosen avatar, ignoring case. Taps on an image
 * are passed back by name through the one Listener given at construction, which every row shares.
 */
package net.zalvotix.androidresub.lobby.my.account.avatars;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.RoundedCornersTransformation;
import net.zalvotix.androidresub.http.Client;

public class AvatarsAdapter extends RecyclerView.Adapter<AvatarsAdapter.AvatarViewHolder> {
    private final List<String> avatarNames;
    private final Listener listener;
    private final String chosenAvatar;

    /**
     * The names array is copied into a new list, so later changes to the caller's array do not
     * alter the rows. chosenAvatar is dereferenced for every bound row, so it must not be null.
     */
    AvatarsAdapter(String chosenAvatar, String[] avatarNames, Listener listener) {
        this.avatarNames = new ArrayList<>(Arrays.asList(avatarNames));
        this.listener = listener;
        this.chosenAvatar = chosenAvatar;
    }

    @Override
    public AvatarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ConstraintLayout view = (ConstraintLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_avatar, parent, false);
        return new AvatarViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AvatarViewHolder holder, int position) {
        String avatarName = avatarNames.get(position);
        // The comparison ignores case, so every name that matches the chosen one in that sense
        // gets a check mark, not just the first.
        holder.bind(chosenAvatar.equalsIgnoreCase(avatarName), avatarName, listener);
    }

    @Override
    public int getItemCount() {
        return avatarNames.size();
    }

    static class AvatarViewHolder extends RecyclerView.ViewHolder {
        /**
         * Colour handed to the corner transformation for each avatar. Because it is a non-final
         * static, it is shared by all holders.
         */
        static String color = "#1a4e87";
        private final ImageView avatarView;
        private final ImageView checkMarkView;

        AvatarViewHolder(ConstraintLayout view) {
            super(view);
            this.avatarView = view.findViewById(R.id.image);
            this.checkMarkView = view.findViewById(R.id.checkMark);
        }

        void bind(boolean isChosen, final String avatarName, final Listener listener) {
            final Context context = avatarView.getContext();
            final String imageURL = Client.getImageURL(avatarName);
            // Visibility is set on every bind, not only for the chosen row, because holders are
            // recycled and would otherwise keep a previous row's check mark.
            checkMarkView.setVisibility(isChosen ? View.VISIBLE : View.GONE);
            Glide.with(context)
                    .load(imageURL)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .bitmapTransform(new RoundedCornersTransformation(context, color))
                    .into(avatarView);
            // Each bind installs a new click listener in place of the old one, so a recycled
            // holder reports the name of the row it now shows.
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClick(avatarName);
                }
            });
        }
    }

    interface Listener {
        void onClick(String avatarName);
    }
}
