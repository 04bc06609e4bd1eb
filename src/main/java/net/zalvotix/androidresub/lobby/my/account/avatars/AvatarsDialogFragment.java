/*
 * Shows the avatar choices in a full-screen, untitled dialog as a five-column grid, marking the
 * avatar passed in through newInstance. The names come from AssetUtil once the view is created. A
 * tap on an avatar goes from the adapter's listener to this fragment's Listener, which is resolved
 * at attach time as the host activity or else the parent fragment. Tapping the clickable area
 * dismisses the dialog without a choice; picking an avatar only notifies the listener and leaves
 * the dialog open.
 */
package net.zalvotix.androidresub.lobby.my.account.avatars;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.zalvotix.androidresub.AssetUtil;
import net.zalvotix.androidresub.R;

public class AvatarsDialogFragment extends DialogFragment {
    private RecyclerView avatarsView;
    private static final String CHOSEN_AVATAR_TAG = "";
    private Listener listener;

    /**
     * The chosen name travels in the arguments bundle, so it is still there when the system
     * recreates the fragment.
     */
    public static AvatarsDialogFragment newInstance(String chosenAvatar) {
        Bundle data = new Bundle();
        data.putString(CHOSEN_AVATAR_TAG, chosenAvatar);
        AvatarsDialogFragment ret = new AvatarsDialogFragment();
        ret.setArguments(data);
        return ret;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity is checked before the parent fragment, so if both implement Listener the
        // activity receives the clicks. If neither does, attaching fails with an
        // IllegalStateException.
        if (getActivity() instanceof Listener) {
            listener = (Listener) getActivity();
        } else if (getParentFragment() instanceof Listener) {
            listener = (Listener) getParentFragment();
        } else {
            throw new IllegalStateException();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to its host after it is detached.
        listener = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialogFragment);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_avatars, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.clickableArea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AvatarsDialogFragment.this.dismiss();
            }
        });
        avatarsView = view.findViewById(R.id.avatars);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 5);
        avatarsView.setLayoutManager(layoutManager);
        String[] avatars = AssetUtil.getAvatars();
        // Assumes getArguments() is non-null, which holds when the fragment was built through
        // newInstance.
        process(getArguments().getString(CHOSEN_AVATAR_TAG),
                avatars);
    }

    private void process(String chosenAvatar, String[] avatarNames) {
        AvatarsAdapter adapter = new AvatarsAdapter(chosenAvatar, avatarNames, new AvatarsAdapter.Listener() {
            @Override
            public void onClick(String avatarName) {
                // Reads the field when the tap happens, so the click goes to the host attached at
                // that moment rather than to the one present when the adapter was built.
                listener.onAvatarClick(avatarName);
            }
        });
        avatarsView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public interface Listener {
        void onAvatarClick(String avatarName);
    }
}
