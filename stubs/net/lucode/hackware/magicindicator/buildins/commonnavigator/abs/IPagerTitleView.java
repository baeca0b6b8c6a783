// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry serves: a
// tab title, told how far it is selected while the pager scrolls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {

    /** @param fraction 1 when this title's page is shown, 0 when it is out of view */
    void onSelectionChanged(float fraction);
}
