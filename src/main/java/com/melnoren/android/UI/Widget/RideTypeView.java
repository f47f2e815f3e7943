/*
 * A horizontal layout that shows three icons for a ride between home and work. It inflates its
 * layout and finds the left, middle and right image views. When built from XML, it also reads the
 * ride type, icon style, route style, arrow direction and disabled flag, then calls fill.
 * fillMainImageViews picks the home and work icons from the icon style and ride type, and dims one
 * of them.
 */
package com.melnoren.android.UI.Widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melnoren.android.API.CPAAPIConstants;
import com.melnoren.android.R;

public class RideTypeView extends LinearLayout implements CPAAPIConstants{

    /**
     * Found by id in the inflated layout.
     */
    ImageView left,middle,right;

    /**
     * Values for type.
     */
    public static final int HOME_TO_WORK = 0;
    public static final int WORK_TO_HOME = 1;

    /**
     * Values for iconsStyle, which picks the icon color set.
     */
    public static final int GREEN_STYLE = 0;
    public static final int WHITE_STYLE = 1;
    public static final int BLUE_STYLE = 2;

    /**
     * Values for routeStyle.
     */
    public static final int STYLE_ARROW = 0;
    public static final int STYLE_COLORED_ROUTE = 1;
    public static final int STYLE_TRANSPARENT_ROUTE = 2;

    /**
     * Values for arrowDirection.
     */
    public static final int DIRECTION_BOTH = 0;
    public static final int DIRECTION_RIGHT = 1;
    public static final int DIRECTION_LEFT = 2;
    public static final int DIRECTION_NONE = 3;

    /**
     * Alpha levels for the image views; INCATIVE_ALPHA shows an icon at half opacity.
     */
    public static final float DISABLED_ALPHA = 0.25F;
    public static final float ENABLED_ALPHA = 1F;
    public static final float INCATIVE_ALPHA = 0.5F;

    /**
     * Defaults that hold when the view is built in code or an attribute is missing.
     */
    int type = HOME_TO_WORK;
    int iconsStyle = WHITE_STYLE;
    int routeStyle = STYLE_TRANSPARENT_ROUTE;
    int arrowDirection = DIRECTION_BOTH;
    boolean disabled = false;

    public RideTypeView(Context context) {
        super(context,null,0);
        initialize(null);
    }

    public RideTypeView(Context context, AttributeSet attrs) {
        super(context, attrs,0);
        initialize(attrs);
    }

    public RideTypeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(attrs);
    }

    void initialize(AttributeSet attributeSet) {
        // Inflating with this view as root attaches the layout's children to it, so the
        // findViewById calls below can reach them.
        LayoutInflater.from(getContext()).inflate(R.layout.ride_type_view_layout,this);
        left = (ImageView) findViewById(R.id.left);
        middle = (ImageView) findViewById(R.id.middle);
        right = (ImageView) findViewById(R.id.right);
        // A view built in code keeps the defaults and skips fill.
        if(attributeSet!=null) {
            // Integer values are taken as they are; a value that matches none of the constants
            // above also matches no switch case later.
            final TypedArray a = getContext().obtainStyledAttributes(attributeSet,R.styleable.RideTypeView,0,0);
            try {
                type = a.getInteger(R.styleable.RideTypeView_rtv0Type,HOME_TO_WORK);
                iconsStyle = a.getInteger(R.styleable.RideTypeView_rtv1IconsStyle,WHITE_STYLE);
                routeStyle = a.getInteger(R.styleable.RideTypeView_rtv2RouteStyle,STYLE_TRANSPARENT_ROUTE);
                arrowDirection = a.getInteger(R.styleable.RideTypeView_rtv3ArrowDirection,DIRECTION_BOTH);
                disabled = a.getBoolean(R.styleable.RideTypeView_rtv4Disabled,false);
            } finally {
                a.recycle();
            }
            fill();
        }
    }

    void fill() {
        switch (routeStyle) {
            case STYLE_ARROW: {
                switch (arrowDirection) {
                }
                break;
            }
            case STYLE_COLORED_ROUTE: {

                break;
            }
            case STYLE_TRANSPARENT_ROUTE: {
                break;
            }
        }
    }

    /**
     * Picks the left and right icons from iconsStyle, then from type; a value that matches no case
     * leaves the images as they were. Only the dimmed view gets an alpha, so the other view keeps
     * whatever alpha it already had.
     */
    void fillMainImageViews() {
        switch (iconsStyle) {
            // Green and blue both keep home on the left and work on the right. The destination
            // gets the colored icon, and the other, white icon is dimmed.
            case GREEN_STYLE: {
                switch (type) {
                    case HOME_TO_WORK: {
                        left.setImageResource(R.drawable.i_home_white);
                        left.setAlpha(INCATIVE_ALPHA);
                        right.setImageResource(R.drawable.i_work_green);
                        break;
                    }
                    case WORK_TO_HOME: {
                        left.setImageResource(R.drawable.i_home_green);
                        right.setImageResource(R.drawable.i_work_white);
                        right.setAlpha(INCATIVE_ALPHA);
                        break;
                    }
                }
                break;
            }
            // White puts work on the left and dims home on the right for work to home, and dims
            // home on the left for home to work.
            case WHITE_STYLE: {
                switch (type) {
                    case HOME_TO_WORK: {
                        left.setImageResource(R.drawable.i_home_white);
                        left.setAlpha(INCATIVE_ALPHA);
                        right.setImageResource(R.drawable.i_work_white);
                        break;
                    }
                    case WORK_TO_HOME: {
                        left.setImageResource(R.drawable.i_work_white);
                        right.setImageResource(R.drawable.i_home_white);
                        right.setAlpha(INCATIVE_ALPHA);
                        break;
                    }
                }
                break;
            }
            case BLUE_STYLE: {
                switch (type) {
                    case HOME_TO_WORK: {
                        left.setImageResource(R.drawable.i_home_white);
                        left.setAlpha(INCATIVE_ALPHA);
                        right.setImageResource(R.drawable.i_work_lightgrey);
                        break;
                    }
                    case WORK_TO_HOME: {
                        left.setImageResource(R.drawable.i_home_lightgrey);
                        right.setImageResource(R.drawable.i_work_white);
                        right.setAlpha(INCATIVE_ALPHA);
                        break;
                    }
                }
                break;
            }
        }
    }
}
