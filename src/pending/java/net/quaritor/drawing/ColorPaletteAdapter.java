/*
 * Supplies a fixed palette of six colors to an adapter-backed view and draws each entry as a
 * tinted swatch.
 */
package net.quaritor.drawing;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import drawing.DrawableRes;
import drawing.IdRes;
import drawing.LayoutRes;

public class ColorPaletteAdapter extends BaseAdapter {

    /**
     * Boxed Integer values let getItem return an entry directly as an Object, and the array order
     * is the position order shown.
     */
    static final Integer[] COLORS = {
        Color.parseColor("#f1614f"),
        Color.parseColor("#32b6e9"),
        Color.parseColor("#aed255"),
        Color.parseColor("#fbad1c"),
        Color.parseColor("#7c7c81"),
        Color.BLACK,
    };

    private final Context context;

    ColorPaletteAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return COLORS.length;
    }

    @Override
    public Object getItem(int position) {
        return COLORS[position];
    }

    @Override
    public long getItemId(int position) {
        // All items share id 0, so ids cannot tell entries apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(context).inflate(LayoutRes.colorItem, parent, false);
        ImageView imageView = frameLayout.findViewById(IdRes.colorSwatch);
        imageView.setBackgroundResource(DrawableRes.colorSwatchBackground);
        // SRC_ATOP paints the color only where the swatch background is opaque, so the shape stays
        // and only its color changes.
        imageView.getBackground()
            .setColorFilter(new PorterDuffColorFilter(COLORS[position], PorterDuff.Mode.SRC_ATOP));
        return frameLayout;
    }

}
