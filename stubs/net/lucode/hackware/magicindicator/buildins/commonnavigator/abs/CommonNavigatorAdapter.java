// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry serves:
// supplies a CommonNavigator with its tab count, title views and indicator.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

public abstract class CommonNavigatorAdapter {

    public abstract int getCount();

    /** The returned title must be a View. */
    public abstract IPagerTitleView getTitleView(Context context, int index);

    /** The returned indicator must be a View. */
    public abstract IPagerIndicator getIndicator(Context context);
}
