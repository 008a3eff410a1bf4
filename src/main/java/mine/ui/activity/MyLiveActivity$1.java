/*
 * Declares an empty package-private class with no fields or methods.
 */
package mine.ui.activity;

class MyLiveActivity$1 {
}
