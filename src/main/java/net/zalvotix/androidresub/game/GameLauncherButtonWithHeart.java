/*
 * A FrameLayout that inflates the heart-button layout into itself and shows an optional heart
 * badge. Every constructor ends in init(), so the badge views are bound whichever constructor the
 * inflater picks. setHeartValue shows the value in the badge, or hides the whole badge container
 * when the value is null or empty.
 */
package net.zalvotix.androidresub.game;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.zalvotix.androidresub.R;

public class GameLauncherButtonWithHeart extends FrameLayout {

    private View heartViewContainer;
    private TextView heartView;

    public GameLauncherButtonWithHeart(@NonNull Context context) {
        super(context);
        init();
    }

    public GameLauncherButtonWithHeart(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GameLauncherButtonWithHeart(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public GameLauncherButtonWithHeart(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.game_launcher_button_heart, this);

        heartViewContainer = findViewById(R.id.game_button_heart_container);
        heartView = findViewById(R.id.game_button_heart_value);
    }

    /**
     * Uses GONE rather than INVISIBLE, so an empty value also frees the badge's layout space; an
     * earlier text stays in heartView until a non-empty value replaces it.
     */
    public void setHeartValue(final String heartValue) {
        if (TextUtils.isEmpty(heartValue)) {
            heartViewContainer.setVisibility(GONE);
        } else {
            heartViewContainer.setVisibility(VISIBLE);
            heartView.setText(heartValue);
        }
    }
}
