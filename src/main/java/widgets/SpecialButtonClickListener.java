package widgets;

import android.view.View;

/**
 * Click listener of a PlayFulBetSpecialButton; the button also sets it as its click listener.
 */
public interface SpecialButtonClickListener extends View.OnClickListener {
}
