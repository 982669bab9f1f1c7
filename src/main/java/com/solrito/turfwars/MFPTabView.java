/*
 * Builds a tab cell in code: a bold, white, single-line title centred in the layout, and an
 * MFPTabBadge pinned to the top-right corner. Both constructors call initViews, and the badge and
 * title accessors pass straight through to those two children, so callers never touch the children
 * directly.
 */
package com.solrito.turfwars;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MFPTabView extends RelativeLayout {
    public TextView title;
    public MFPTabBadge badge;

    public MFPTabView(Context context) {
        super(context);

        initViews();
    }

    public MFPTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public final void initViews() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(lp);

        // At least 100 pixels wide, so a short title still gives a usable tab.
        setMinimumWidth(100);

        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);

        title = new TextView(getContext());
        title.setId(1);
        title.setTypeface(null, Typeface.BOLD);
        title.setTextColor(Color.WHITE);
        title.setLayoutParams(lp);
        title.setSingleLine();

        // setTextAlignment needs API 17; older versions centre with gravity instead, and
        // @TargetApi keeps lint quiet about the newer branch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            title.setGravity(Gravity.CENTER_HORIZONTAL);
        } else {
            title.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        }

        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
        // Pixel margins: 6 from the top and 1 from the right edge.
        lp.setMargins(0, 6, 1, 0);

        badge = new MFPTabBadge(getContext());
        badge.setId(2);
        badge.setLayoutParams(lp);
        // Two pixels of side padding widen the badge beyond its digits, which turns multi-digit
        // counts into a pill.
        badge.setPadding(2, 0, 2, 0);

        // The badge is added last, so it draws over the title where they overlap.
        this.addView(title);
        this.addView(badge);
    }

    public int getBadgeValue() {
        return badge.getBadgeValue();
    }

    public void setBadgeValue(int badgeValue) {
        badge.setBadgeValue(badgeValue);
    }

    public void setTitle(int titleResource) {
        title.setText(titleResource);
    }
}
