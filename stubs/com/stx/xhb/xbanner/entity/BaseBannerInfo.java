// Stand-in for XBanner (com.xhb:xbanner, not served): one banner item, its
// image source and title.
package com.stx.xhb.xbanner.entity;

public interface BaseBannerInfo {
    Object getXBannerUrl();

    String getXBannerTitle();
}
