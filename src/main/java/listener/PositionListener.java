/*
 * Implemented by IndexedObserver for kinds 2 and 4; SingleChoiceAdapter holds one.
 */
package listener;

/** Told which list position was tapped. */
public interface PositionListener {
    void onPositionClick(int position);
}
