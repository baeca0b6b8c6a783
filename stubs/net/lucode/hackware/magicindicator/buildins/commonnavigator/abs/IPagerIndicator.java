// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry serves: the
// mark under the selected tab, drawn from the titles' positions and the pager's scroll.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

public interface IPagerIndicator {

    /**
     * @param titleBounds   each title's bounds in the navigator
     * @param contentBounds each title's text bounds in the navigator
     */
    void onPositionDataProvide(List<Rect> titleBounds, List<Rect> contentBounds);

    void onPageScrolled(int position, float positionOffset);
}
