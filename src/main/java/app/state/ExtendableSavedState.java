/*
 * Saved view state that carries a map of string keys to Bundles alongside the parent state.
 * writeToParcel writes the count, then every key as a string array, then the Bundles as a typed
 * array. The private parcel constructor reads them back in that same order, so the two must change
 * together. CREATOR rebuilds instances from a parcel and passes on a class loader when one is
 * supplied.
 */
package app.state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

public class ExtendableSavedState extends AbsSavedState {

  public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new ClassLoaderCreator<ExtendableSavedState>() {
    @Override
    public ExtendableSavedState createFromParcel(Parcel in) {
      // Without a loader, null is passed to the parent constructor.
      return new ExtendableSavedState(in, null);
    }

    @Override
    public ExtendableSavedState createFromParcel(Parcel in, ClassLoader loader) {
      return new ExtendableSavedState(in, loader);
    }

    @Override
    public ExtendableSavedState[] newArray(int size) {
      return new ExtendableSavedState[size];
    }
  };

  public final SimpleArrayMap<String, Bundle> states;

  @Override
  public String toString() {
    return "ExtendableSavedState{"
        + Integer.toHexString(System.identityHashCode(this))
        + " states="
        + states
        + "}";
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);

    // Keys and Bundles are split into parallel arrays by index, so key i pairs with Bundle i when
    // read back.
    int size = states.size();
    dest.writeInt(size);
    String[] keys = new String[size];
    Bundle[] bundles = new Bundle[size];
    for (int i = 0; i < size; i++) {
      keys[i] = states.keyAt(i);
      bundles[i] = states.valueAt(i);
    }
    dest.writeStringArray(keys);
    dest.writeTypedArray(bundles, 0);
  }

  public ExtendableSavedState(Parcelable superState) {
    super(superState);
    // A freshly saved state starts with an empty map.
    this.states = new SimpleArrayMap<>();
  }

  private ExtendableSavedState(Parcel source, ClassLoader loader) {
    super(source, loader);
    // The count is read first because readStringArray and readTypedArray fill arrays the caller
    // supplies, and those arrays must have the written length.
    int size = source.readInt();
    String[] keys = new String[size];
    source.readStringArray(keys);
    Bundle[] bundles = new Bundle[size];
    source.readTypedArray(bundles, Bundle.CREATOR);
    states = new SimpleArrayMap<>(size);
    for (int i = 0; i < size; i++) {
      // The keys were written from a map, so each is unique and put restores the same pairs.
      states.put(keys[i], bundles[i]);
    }
  }
}
