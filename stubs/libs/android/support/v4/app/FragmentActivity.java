package android.support.v4.app;

/**
 * Stand-in for the old support library's FragmentActivity: Ion 2.2.1's with(Fragment) overload hands one on as
 * a Context, so the class verifier needs the type when it loads Ion. The app never makes one.
 */
public class FragmentActivity extends android.app.Activity {
}
