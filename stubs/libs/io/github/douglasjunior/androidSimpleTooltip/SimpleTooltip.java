/*
 * Stand-in for io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip of the
 * android-simple-tooltip library, which is not served here. Written from the app's calls
 * (LoginEmailActivity, adapters.EventosAdapter): a PopupWindow holding the content view, with the
 * text in its text view, shown centred above (Gravity.TOP) or below the anchor. It draws no arrow
 * and no overlay.
 */
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Wraps the builder's content view in a PopupWindow that show places centred on the anchor; build
 * accepts a missing anchor view, which fails only when show reads its size, whereas the library's
 * build rejects it with an IllegalArgumentException.
 */
public class SimpleTooltip {
    private final PopupWindow popupWindow;
    private final View anchorView;
    private final int gravity;

    private SimpleTooltip(Builder builder) {
        anchorView = builder.anchorView;
        gravity = builder.gravity;

        TextView textView = (TextView) builder.contentView.findViewById(builder.textViewId);
        textView.setText(builder.text);
        if (builder.maxWidth > 0) {
            textView.setMaxWidth((int) builder.maxWidth);
        }
        int padding = (int) builder.padding;
        builder.contentView.setPadding(padding, padding, padding, padding);

        popupWindow = new PopupWindow(builder.contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(builder.dismissOnOutsideTouch);
        if (builder.dismissOnInsideTouch) {
            builder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    public void show() {
        View content = popupWindow.getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int x = (anchorView.getWidth() - content.getMeasuredWidth()) / 2;
        int y = gravity == Gravity.TOP ? -(anchorView.getHeight() + content.getMeasuredHeight()) : 0;
        popupWindow.showAsDropDown(anchorView, x, y);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public static class Builder {
        private final Context context;
        private View anchorView;
        private int gravity = Gravity.BOTTOM;
        private float maxWidth;
        private float padding;
        private boolean dismissOnOutsideTouch = true;
        private boolean dismissOnInsideTouch = true;
        private View contentView;
        private int textViewId;
        private CharSequence text;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * The flag is dropped, so the tooltip never animates; the library animates a tooltip built
         * with it set.
         */
        public Builder animated(boolean animated) {
            return this;
        }

        public Builder arrowHeight(float arrowHeight) {
            return this;
        }

        public Builder arrowWidth(float arrowWidth) {
            return this;
        }

        public Builder arrowColor(int arrowColor) {
            return this;
        }

        public Builder transparentOverlay(boolean transparentOverlay) {
            return this;
        }

        public Builder modal(boolean modal) {
            return this;
        }

        public Builder maxWidth(float maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder padding(float padding) {
            this.padding = padding;
            return this;
        }

        public Builder dismissOnOutsideTouch(boolean dismissOnOutsideTouch) {
            this.dismissOnOutsideTouch = dismissOnOutsideTouch;
            return this;
        }

        public Builder dismissOnInsideTouch(boolean dismissOnInsideTouch) {
            this.dismissOnInsideTouch = dismissOnInsideTouch;
            return this;
        }

        public Builder contentView(View contentView, int textViewId) {
            this.contentView = contentView;
            this.textViewId = textViewId;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder text(int textRes) {
            this.text = context.getString(textRes);
            return this;
        }

        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
