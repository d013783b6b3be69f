// Stand-in for the old support library's FragmentActivity, which no registry here serves as a jar:
// Glide 3.7.0's with(...) overloads name it, so javac and Glide's own checks need the class.
// Nothing in this app is one.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
