/*
 * Anchored drop-down menu built from a list of ActionItem objects queued with addItem. On each
 * showPopup, BasePopup first reapplies the window setup. The menu then rebuilds one row per item,
 * measures the inflated layout, and uses the anchor's screen rectangle and the display size to
 * pick the x position, decide whether the menu opens above or below, and limit how tall its
 * scroller may be. Finally it places the matching arrow at the anchor's centre, chooses an
 * animation and shows the window at an absolute position.
 */
package com.smart.ezlife.component.popup;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.smart.ezlife.R;

import java.util.ArrayList;

/**
 * 弹出菜单
 */

public class ActionPopup extends BasePopup {
    /**
     * Animation modes for setAnimationMode; ANIM_AUTO, the default, picks left, centre or right
     * styles by where the arrow falls across the screen.
     */
    protected static final int ANIM_LEFT = 1;
    protected static final int ANIM_RIGHT = 2;
    protected static final int ANIM_CENTER = 3;
    protected static final int ANIM_REFLECT = 4;
    protected static final int ANIM_AUTO = 5;
    private ArrayList<ActionItem> items = new ArrayList<ActionItem>();
    private final Context context;
    private final LayoutInflater inflater;
    private final View rootView;
    private final ImageView arrowDown;
    private final ImageView arrowUp;
    private ViewGroup tracksLayout;
    private ScrollView scroller;
    private int animationMode;


    public ActionPopup(View anchor) {
        super(anchor);

        this.context = anchor.getContext();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // rootView holds both arrows, the scroller and the row container. It replaces any
        // content set earlier through BasePopup.
        rootView = inflater.inflate(R.layout.popup, null);

        arrowDown = (ImageView) rootView.findViewById(R.id.arrow_down);
        arrowUp = (ImageView) rootView.findViewById(R.id.arrow_up);

        // Going through BasePopup stores rootView as its content, so setupPopup puts it back into
        // the window on every show.
        setContentView(rootView);


        tracksLayout = (ViewGroup) rootView.findViewById(R.id.tracks);

        scroller = (ScrollView) rootView.findViewById(R.id.scroller);

        animationMode = ANIM_AUTO;
    }

    public void setAnimationMode(int anim) {
        this.animationMode = anim;
    }

    public void addItem(ActionItem item) {
        items.add(item);
    }

    public void showPopup() {
        setupPopup();

        int xPos, yPos;

        int[] location = new int[2];

        anchorView.getLocationOnScreen(location);

        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchorView.getWidth(), location[1]
                + anchorView.getHeight());

        // 构建内容
        buildItems();

        // 自适应
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int rootHeight = rootView.getMeasuredHeight();
        int rootWidth = rootView.getMeasuredWidth();

        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();

        // 自动计算 弹出内容的 水平位置 X
        if ((anchorRect.left + rootWidth) > screenWidth) {
            // A menu that would run past the right screen edge has its right edge lined up with
            // the anchor's. With a 1080 px screen, anchor left 900 and width 100, and a 300 px
            // menu, 1200 > 1080 gives xPos 700, so the menu ends at 1000 like the anchor. A menu
            // narrower than the anchor is centred on it; otherwise it starts at the anchor's left.
            xPos = anchorRect.left - (rootWidth - anchorView.getWidth());
        } else {
            if (anchorView.getWidth() > rootWidth) {
                xPos = anchorRect.centerX() - (rootWidth / 2);
            } else {
                xPos = anchorRect.left;
            }
        }

        // 上下可用空间
        int topSpaceValue = anchorRect.top;
        int bottomSpaceValue = screenHeight - anchorRect.bottom;
        // Whichever side has strictly more room wins, so equal room places the menu below.
        boolean onTop = topSpaceValue > bottomSpaceValue ? true : false;

        if (onTop) {
            // If the menu is too tall to fit above, it is pinned near the top and the scroller is
            // capped to the space above minus the anchor height, for example 800 - 100 = 700 px.
            if (rootHeight > topSpaceValue) {
                yPos = 15;
                ViewGroup.LayoutParams l = scroller.getLayoutParams();
                l.height = topSpaceValue - anchorView.getHeight();
            } else {
                yPos = anchorRect.top - rootHeight;
            }
        } else {
            // Below the anchor, the menu starts at the anchor's bottom edge, and a menu taller
            // than the room left has its scroller capped to that room.
            yPos = anchorRect.bottom;
            if (rootHeight > bottomSpaceValue) {
                ViewGroup.LayoutParams l = scroller.getLayoutParams();
                l.height = bottomSpaceValue;
            }
        }

        // 显示箭头和设置箭头位置
        showArrow(((onTop) ? R.id.arrow_down : R.id.arrow_up), anchorRect.centerX() - xPos);

        // The down arrow shows with a menu above and the up arrow with one below, offset by the
        // anchor centre measured from xPos. The window then opens at absolute screen pixels under
        // NO_GRAVITY: with xPos 700, a 100 px anchor and yPos 500, it opens at (650, 470).
        applyAnimation(screenWidth, anchorRect.centerX(), onTop);
        //POP弹出位置偏移
        popupWindow.showAtLocation(anchorView,Gravity.NO_GRAVITY, xPos - anchorView.getWidth()/2, yPos -30 );
    }

    private void applyAnimation(int screenWidth, int axisX, boolean onTop) {
        // Approximates the arrow's left edge on screen from the anchor centre and half the up
        // arrow's width.
        int arrowX = axisX - arrowUp.getMeasuredWidth() / 2;
        int topStyle = R.style.Animations_PopUpMenu_Center;
        int bottomStyle = R.style.Animations_PopDownMenu_Center;

        // A mode outside 1 to 5 matches no case, leaving whatever animation style the window
        // already had.
        switch (animationMode) {
            case ANIM_LEFT:
                popupWindow.setAnimationStyle(((onTop) ? R.style.Animations_PopUpMenu_Left
                        : R.style.Animations_PopDownMenu_Left));
                break;
            case ANIM_RIGHT:
                topStyle = R.style.Animations_PopUpMenu_Right;
                bottomStyle = R.style.Animations_PopDownMenu_Right;

                popupWindow.setAnimationStyle(((onTop) ? topStyle : bottomStyle));
                break;
            case ANIM_CENTER:
                popupWindow.setAnimationStyle(((onTop) ? R.style.Animations_PopUpMenu_Center
                        : R.style.Animations_PopDownMenu_Center));
                break;
            case ANIM_REFLECT:
                popupWindow.setAnimationStyle(((onTop) ? R.style.Animations_PopUpMenu_Reflect
                        : R.style.Animations_PopDownMenu_Reflect));
                break;
            case ANIM_AUTO:
                int quarterWidth = screenWidth / 4;
                // With a 1080 px screen the quarter is 270: arrowX up to 270 uses the left styles,
                // 271 to 809 the centre styles, and 810 or more the right styles.
                if (arrowX <= quarterWidth) {
                    topStyle = R.style.Animations_PopUpMenu_Left;
                    bottomStyle = R.style.Animations_PopDownMenu_Left;
                } else if (arrowX > quarterWidth
                        && arrowX < quarterWidth * 3) {
                    topStyle = R.style.Animations_PopUpMenu_Center;
                    bottomStyle = R.style.Animations_PopDownMenu_Center;
                } else {
                    topStyle = R.style.Animations_PopUpMenu_Right;
                    bottomStyle = R.style.Animations_PopDownMenu_Right;
                }

                popupWindow.setAnimationStyle(((onTop) ? topStyle : bottomStyle));
                break;
        }
    }


    private void buildItems() {
        // Rows of an earlier show are dropped first, so each item appears once.
        tracksLayout.removeAllViews();
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                String title = items.get(i).getTitle();
                String subtitle = items.get(i).getSubtitle();
                Drawable icon = items.get(i).getIcon();
                View.OnClickListener clickListener = items.get(i).getClickListener();
                View v;
                // Only the last row gets the background without a bottom line, so separators
                // appear between rows but not after the final one.
                if((items.size()-1)==i) {
                    v = createItemView(false, title, subtitle, icon, clickListener);
                }else{
                    v = createItemView(true, title, subtitle, icon, clickListener);
                }

                v.setFocusable(true);
                v.setClickable(true);

                tracksLayout.addView(v);
            }
        }
    }

    private View createItemView(boolean isAddLine, String title, String subtitle, Drawable icon, View.OnClickListener clickListener) {
        LinearLayout container = (LinearLayout) inflater.inflate(R.layout.action_item, null);
        TextView txtTitle = (TextView) container.findViewById(R.id.title);
        if(isAddLine){
            txtTitle.setBackground(context.getResources().getDrawable(R.drawable.bottom_line_bg));
        }else{
            txtTitle.setBackground(context.getResources().getDrawable(R.drawable.bottom_no_line_bg));
        }

        if (title != null) {
            txtTitle.setText(title);
        }

        if (clickListener != null) {
            // The listener is set on the whole row container, so a tap anywhere in the row fires
            // it.
            container.setOnClickListener(clickListener);
        }

        return container;
    }

    private void showArrow(int whichArrow, int requestedX) {
        final View showArrow = (whichArrow == R.id.arrow_up) ? arrowUp : arrowDown;
        final View hideArrow = (whichArrow == R.id.arrow_up) ? arrowDown : this.arrowUp;

        final int arrowWidth = this.arrowUp.getMeasuredWidth();

        showArrow.setVisibility(View.VISIBLE);

        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow.getLayoutParams();
        param.leftMargin = requestedX - arrowWidth / 2;

        // INVISIBLE rather than GONE keeps the hidden arrow's space in the layout instead of
        // collapsing it.
        hideArrow.setVisibility(View.INVISIBLE);
    }

}
