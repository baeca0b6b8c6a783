// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry serves: a
// centred one-line tab title whose text colour moves from normalColor to selectedColor as its
// page comes into view.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.ColorUtils;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class ColorTransitionPagerTitleView extends AppCompatTextView implements IPagerTitleView {

    private int mNormalColor = Color.GRAY;
    private int mSelectedColor = Color.BLACK;
    private float mFraction;

    public ColorTransitionPagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        setTextColor(mNormalColor);
    }

    public int getNormalColor() {
        return mNormalColor;
    }

    public void setNormalColor(int normalColor) {
        mNormalColor = normalColor;
        // Unlike the library, whose colour setters only store the value until the next selection
        // callback, this stub recolours the text at once.
        applyColor();
    }

    public int getSelectedColor() {
        return mSelectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        mSelectedColor = selectedColor;
        applyColor();
    }

    @Override
    public void onSelectionChanged(float fraction) {
        mFraction = fraction;
        applyColor();
    }

    private void applyColor() {
        setTextColor(ColorUtils.blendARGB(mNormalColor, mSelectedColor, mFraction));
    }
}
