package net.zalvotix.androidresub;

/**
 * Anything that can show an avatar: a Facebook name wins, else the avatar url.
 */
public interface IAvatarImageUrl {

    String getAvatarUrl();

    String getFacebookName();
}
