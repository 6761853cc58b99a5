package android.support.v4.app;

/**
 * Stand-in for the old support library's Fragment: Ion 2.2.1 names it in an overload of Ion.with(...), so javac
 * needs the type to pick the overload the app calls. The app never hands one to Ion.
 */
public class Fragment {
}
