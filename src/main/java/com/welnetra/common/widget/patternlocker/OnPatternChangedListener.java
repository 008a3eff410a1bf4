package com.welnetra.common.widget.patternlocker;

import java.util.List;

/**
 * Gesture callbacks of {@link PatternLockerView}; override the ones needed. The view calls
 * onStart, onChange, onComplete and onClear; by default each of them hands on to its other name
 * (onPatternStart, onPatternProgress, onPatternDetected, onPatternCleared), so either set can be
 * overridden.
 */
public class OnPatternChangedListener {

    /** A gesture touched the grid. */
    public void onStart(PatternLockerView view) {
        onPatternStart(view);
    }

    /** The gesture reached a new node; pattern holds the node indexes so far. */
    public void onChange(PatternLockerView view, List<Integer> pattern) {
        onPatternProgress(view, pattern);
    }

    /** The finger was lifted; pattern holds the node indexes of the whole gesture. */
    public void onComplete(PatternLockerView view, List<Integer> pattern) {
        onPatternDetected(view, pattern);
    }

    /** The finished gesture was shown and has been cleared from the grid. */
    public void onClear(PatternLockerView view) {
        onPatternCleared(view);
    }

    public void onPatternStart(PatternLockerView view) {
    }

    public void onPatternProgress(PatternLockerView view, List<Integer> pattern) {
    }

    public void onPatternDetected(PatternLockerView view, List<Integer> pattern) {
    }

    public void onPatternCleared(PatternLockerView view) {
    }
}
