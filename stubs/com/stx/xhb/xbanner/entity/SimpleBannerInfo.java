// Stand-in for XBanner (com.xhb:xbanner, not served): a banner item with no
// title; subclasses name the image.
package com.stx.xhb.xbanner.entity;

public abstract class SimpleBannerInfo implements BaseBannerInfo {
    @Override
    public String getXBannerTitle() {
        return null;
    }
}
