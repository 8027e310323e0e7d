/*
 * Static helpers measure the device screen in pixels using the reading each API level offers, read
 * a layout's current width and height, and compare the two. Each layoutWillFitScreen overload
 * pairs the getLayoutSize for its view type with getDeviceDisplaySize and reports true only when
 * the layout is strictly smaller on both axes. The singleton instance holds no state, since every
 * other method is static.
 */
package com.valmebex.hotshots.util;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.lang.reflect.Method;

public final class ScreenMetrics {

    /**
     * Created eagerly when the class loads.
     */
    private static ScreenMetrics ourInstance = new ScreenMetrics();

    private static final String TAG = ScreenMetrics.class.getSimpleName();

    public static ScreenMetrics getInstance() {
        return ourInstance;
    }

    private ScreenMetrics() {
    }

    /**
     * Strictly greater on both axes: a 1080 x 1920 screen and a 1080 x 1000 layout give false,
     * because the widths are equal.
     */
    public static Boolean layoutWillFitScreen(Context context, final RelativeLayout rLayout) {
        Point layoutDimen = getLayoutSize(rLayout);
        Point screenDimen = getDeviceDisplaySize(context);

        return (screenDimen.x > layoutDimen.x && screenDimen.y > layoutDimen.y);
    }

    /**
     * Same comparison for a LinearLayout.
     */
    public static Boolean layoutWillFitScreen(Context context, final LinearLayout lLayout) {
        Point layoutDimen = getLayoutSize(lLayout);
        Point screenDimen = getDeviceDisplaySize(context);

        return (screenDimen.x > layoutDimen.x && screenDimen.y > layoutDimen.y);
    }

    /**
     * Same comparison for a ListView.
     */
    public static Boolean layoutWillFitScreen(Context context, final ListView lvLayout) {
        Point layoutDimen = getLayoutSize(lvLayout);
        Point screenDimen = getDeviceDisplaySize(context);

        return (screenDimen.x > layoutDimen.x && screenDimen.y > layoutDimen.y);
    }

    /**
     * Same comparison for a GridView.
     */
    public static Boolean layoutWillFitScreen(Context context, GridView gvLayout) {
        Point layoutDimen = getLayoutSize(gvLayout);
        Point screenDimen = getDeviceDisplaySize(context);

        return (screenDimen.x > layoutDimen.x && screenDimen.y > layoutDimen.y);
    }

    /**
     * Picks one reading by API level: API 17 and up take the real metrics, which include system
     * decorations; API 14 to 16 call getRawWidth and getRawHeight by reflection; API 13 uses
     * getSize; older levels use getMetrics. Each level runs exactly one branch, so later blocks
     * never overwrite an earlier reading.
     */
    public static Point getDeviceDisplaySize(Context ctxt) {
        Point screenSize = new Point();
        int scrWidth = 0;
        int scrHeight = 0;
        WindowManager wm = (WindowManager) ctxt.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();

        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics realMetrics = new DisplayMetrics();
            display.getRealMetrics(realMetrics);

            scrWidth = realMetrics.widthPixels;
            scrHeight = realMetrics.heightPixels;

            screenSize = new Point(scrWidth, scrHeight);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
                Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {

            // If reflection fails, the exception is logged and the returned Point stays at 0, 0.
            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");

                scrWidth = (Integer) mGetRawW.invoke(display);
                scrHeight = (Integer) mGetRawH.invoke(display);

                screenSize = new Point(scrWidth, scrHeight);
            } catch (Exception e) {
                Utility.logException(e, TAG);
            }
        }

        // API 13 has neither reading above, so it takes the size excluding system decorations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                display.getSize(screenSize);
            }
        } else {
            // Below API 13 the display fills the metrics.
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            scrHeight = metrics.heightPixels;
            scrWidth = metrics.widthPixels;
            screenSize = new Point(scrWidth, scrHeight);
        }

        return screenSize;
    }

    /**
     * Registers a listener that only removes itself on the next global layout, then returns the
     * width and height the view has right now, so a view not yet laid out gives 0 by 0.
     */
    public static Point getLayoutSize(final RelativeLayout rLayout) {
        ViewTreeObserver viewTreeObserver = rLayout.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    // removeGlobalOnLayoutListener serves levels below API 16, where
                    // removeOnGlobalLayoutListener does not exist.
                    rLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    rLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        return new Point(rLayout.getWidth(), rLayout.getHeight());
    }

    /**
     * Same steps as the RelativeLayout overload.
     */
    public static Point getLayoutSize(final LinearLayout lLayout) {
        ViewTreeObserver viewTreeObserver = lLayout.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    lLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    lLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        int width = lLayout.getWidth();
        int height = lLayout.getHeight();
        return new Point(width, height);
    }

    /**
     * Same steps as the RelativeLayout overload.
     */
    public static Point getLayoutSize(final ListView lvLayout) {
        ViewTreeObserver viewTreeObserver = lvLayout.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    lvLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    lvLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        int width = lvLayout.getWidth();
        int height = lvLayout.getHeight();
        return new Point(width, height);
    }

    /**
     * Same steps as the RelativeLayout overload.
     */
    public static Point getLayoutSize(final GridView gvLayout) {
        ViewTreeObserver viewTreeObserver = gvLayout.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    gvLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    gvLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        int width = gvLayout.getWidth();
        int height = gvLayout.getHeight();
        return new Point(width, height);
    }

    // Works for any layout container that extends ViewGroup
    public static Point getLayoutSize(final ViewGroup vGroup) {
        // Overload resolution picks the more specific overloads when the argument's static type is
        // RelativeLayout, LinearLayout, ListView or GridView, so this one serves other ViewGroup
        // types.
        ViewTreeObserver viewTreeObserver = vGroup.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    vGroup.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    vGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        return new Point(vGroup.getWidth(), vGroup.getHeight());
    }
}
