/*
 * Stand-in for android-spinnerwheel's listener, which no registry serves: told of each change of a
 * wheel's current item.
 */
package antistatic.spinnerwheel;

public interface OnWheelChangedListener {

    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
