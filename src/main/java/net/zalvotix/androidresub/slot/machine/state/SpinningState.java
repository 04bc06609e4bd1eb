/*
 * A GeneralState holding one autoRun flag that can also travel in a Parcel. writeToParcel stores
 * the flag as a single byte, 1 or 0. The Parcel constructor, reached through CREATOR, reads that
 * byte back, and any non-zero value means true. Read and write order must stay in step if fields
 * are added.
 */
package net.zalvotix.androidresub.slot.machine.state;

import android.os.Parcel;
import android.os.Parcelable;

import net.zalvotix.androidresub.general.GeneralState;

public class SpinningState implements GeneralState, Parcelable {

  private final boolean autoRun;

  public SpinningState(final boolean autoRun) {
    this.autoRun = autoRun;
  }

  protected SpinningState(Parcel in) {
    autoRun = in.readByte() != 0;
  }

  public static final Creator<SpinningState> CREATOR = new Creator<SpinningState>(
  ) {
    @Override
    public SpinningState createFromParcel(Parcel in) {
      return new SpinningState(in);
    }

    @Override
    public SpinningState[] newArray(int size) {
      return new SpinningState[size];
    }
  };

  public boolean isAutoRun() {
    return autoRun;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeByte((byte) (autoRun ? 1 : 0));
  }

  @Override
  public String toString() {
    return "SpinningState{" + "autoRun=" + autoRun + '}';
  }
}
