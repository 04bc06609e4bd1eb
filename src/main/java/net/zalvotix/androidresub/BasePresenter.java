package net.zalvotix.androidresub;

/**
 * Presenter side of the MVP screens: a view attaches and detaches; dispose cancels running work
 * and onDestroy ends the presenter.
 */
public interface BasePresenter<V> {

    void attach(V view);

    void detach();

    void dispose();

    void onDestroy();
}
