/*
 * Draws a count badge: a red circle or pill with the number centred in white bold text, hidden
 * when the value is zero or less. The paints are static and shared by every instance, and each
 * constructor sets the shared text size from its own text size, so the most recently built badge
 * sets the size for all badges. setText is used only so the TextView measures to fit the number,
 * because onDraw paints the shapes and text itself.
 */
package com.solrito.turfwars;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

public class MFPTabBadge extends TextView {
    public static final Paint textPaint = new Paint();
    public static final Paint backgroundPaint;
    /**
     * Starts at -1 so the setBadgeValue(0) in each constructor is not skipped by the equality
     * check and the badge starts hidden.
     */
    public int badgeValue = -1;
    public final PointF center = new PointF();
    public final RectF rect = new RectF(0, 0, 0, 0);

    static {
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Copied before the text settings below, so the background keeps anti-aliasing and fill
        // style but not the centring, white colour or bold typeface.
        backgroundPaint = new Paint(textPaint);
        //reddish background
        backgroundPaint.setColor(0xFFFF3B30);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    public MFPTabBadge(Context context) {
        super(context);

        MFPTabBadge.textPaint.setTextSize(getTextSize() * 0.9f);

        setBadgeValue(0);
    }

    public MFPTabBadge(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        MFPTabBadge.textPaint.setTextSize(getTextSize() * 0.9f);

        setBadgeValue(0);
    }

    @Override
    public void onDraw(Canvas canvas) {
        float w = canvas.getWidth();
        float h = canvas.getHeight();
        // A radius of half the height makes the ends fully round.
        float r = h / 2.f;

        this.center.x = w / 2.f;
        this.center.y = r;

        float ascent = textPaint.ascent();
        float descent = textPaint.descent();
        // Ascent is negative and descent positive, so subtracting their midpoint centres the
        // glyphs vertically; e.g. ascent -20 and descent 5 give offsetY -7.5, putting the baseline
        // 7.5 below the centre.
        float offsetY = (ascent + descent) / 2.f;

        // Square or taller views get a circle; wider ones get a rounded rectangle across the whole
        // canvas, making a pill for multi-digit counts.
        if (w <= h) {
            canvas.drawCircle(this.center.x, this.center.y, r, this.backgroundPaint);
        } else {
            rect.bottom = h;
            rect.right = w;
            canvas.drawRoundRect(rect, r, r, this.backgroundPaint);
        }

        // Draws badgeValue directly; super.onDraw is never called, so the text set through setText
        // is not painted.
        canvas.drawText(Integer.toString(this.badgeValue), this.center.x, this.center.y - offsetY, this.textPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // getHeight reflects the previous layout, so it is 0 on the first measure and the minimum
        // width takes effect only from a later pass.
        int h = getHeight();

        if (h > 0) {
            //view is at least 'h' wide
            setMinimumWidth(h);
        }
    }

    public int getBadgeValue() {
        return badgeValue;
    }

    public void setBadgeValue(int badgeValue) {
        if (this.badgeValue == badgeValue) {
            return;
        }

        this.badgeValue = badgeValue;

        // Example: 5 shows "5" and makes the badge visible; 0 or -2 hides it with empty text, and
        // INVISIBLE still keeps its layout space.
        if (badgeValue > 0) {
            setText(String.format(Locale.getDefault(), "%d", badgeValue));
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.INVISIBLE);
            setText("");
        }
    }
}
