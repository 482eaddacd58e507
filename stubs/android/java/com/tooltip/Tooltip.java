// Stand-in for the Tooltip library (no registry serves it): a PopupWindow holding a TextView with
// rounded corners, placed beside its anchor on the side the gravity names.
package com.tooltip;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public final class Tooltip {
    private final PopupWindow popup;

    /**
     * Unlike the library's tooltip, which draws an arrow pointing at its anchor, this stub shows
     * only the rounded text box, with no arrow.
     */
    private Tooltip(final Builder builder) {
        Context context = builder.anchor.getContext();
        // The style gives the text's look and, as android:colorBackground, the tip's colour.
        TextView text = new TextView(context, null, 0, builder.styleRes);
        text.setText(builder.text);
        TypedArray style = context.obtainStyledAttributes(builder.styleRes, new int[]{android.R.attr.colorBackground});
        GradientDrawable background = new GradientDrawable();
        background.setColor(style.getColor(0, Color.DKGRAY));
        style.recycle();
        background.setCornerRadius(builder.cornerRadius);
        text.setBackground(background);
        popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(builder.cancelable);
        if (builder.dismissOnClick) {
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    private void show(View anchor, int gravity) {
        View content = popup.getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        int[] at = new int[2];
        anchor.getLocationOnScreen(at);
        int x = at[0] + (anchor.getWidth() - width) / 2;
        int y = at[1] + (anchor.getHeight() - height) / 2;
        switch (Gravity.getAbsoluteGravity(gravity, anchor.getLayoutDirection())) {
            case Gravity.TOP: y = at[1] - height; break;
            case Gravity.LEFT: x = at[0] - width; break;
            case Gravity.RIGHT: x = at[0] + anchor.getWidth(); break;
            default: y = at[1] + anchor.getHeight(); break;
        }
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void dismiss() {
        popup.dismiss();
    }

    public static final class Builder {
        private final View anchor;
        private final int styleRes;
        private boolean cancelable;
        private int gravity = Gravity.BOTTOM;
        private boolean dismissOnClick;
        private float cornerRadius;
        private CharSequence text;

        public Builder(View anchor, int styleRes) {
            this.anchor = anchor;
            this.styleRes = styleRes;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setDismissOnClick(boolean dismissOnClick) {
            this.dismissOnClick = dismissOnClick;
            return this;
        }

        public Builder setCornerRadius(float cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Tooltip show() {
            Tooltip tooltip = new Tooltip(this);
            tooltip.show(anchor, gravity);
            return tooltip;
        }
    }
}
