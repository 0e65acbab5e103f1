/*
 * Static holder for page transformers: the private constructor blocks instances, and none()
 * returns a new no-op transformer.
 */
package com.bririvel.elements.android.app.gtag2.utils.pagetransformers;

import androidx.viewpager.widget.ViewPager;

public final class PageTransformers {

    private PageTransformers() {
    }

    public static ViewPager.PageTransformer none() {
        return new NonePageTransformer();
    }
}
