package com.bririvel.elements.android.app.gtag2.utils.pagetransformers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Does nothing to the page, so pages move with ViewPager's plain horizontal scroll.
 */
final class NonePageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
    }
}
