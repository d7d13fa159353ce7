/*
 * Turns a menu resource into a row of icon-only ImageViews inside this LinearLayout. inflate
 * builds a temporary MenuBuilder, drops hidden items, and adds one ImageView for each remaining
 * item, tagging each view with its MenuItem. One shared click handler reads that tag back and
 * passes the item to the listener given to setOnMenuItemClickListener. The listener is read at
 * click time, so it can be set before or after inflate.
 */
package com.talmetix.biblosReader.inkbook.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * Helper class in order to display menu action as views inside action bar
 */
public class ActionMenuView extends LinearLayout {

    /**
     * Null until set; while it is null, clicks on the icons are ignored.
     */
    private OnMenuItemClickListener onMenuItemClickListener = null;
    /**
     * One handler instance serves every icon view and tells the items apart by each view's tag.
     */
    private OnClickListenerHandler clickListenerHandler = new OnClickListenerHandler();

    public ActionMenuView(Context context) {
        super(context);
        init();
    }

    public ActionMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ActionMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ActionMenuView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Every constructor calls this to give the view wrap-content size in both directions.
     */
    private void init(){
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
    }

    /**
     * When menu item is clicked
     * @param onMenuItemClickListener on menu item click listener.
     */
    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener){
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    /**
     * Inflate menu into view.
     * @param menuResId the menu resource id.
     */
    public void inflate(int menuResId){
        // Clears the icons from an earlier call, so inflating again replaces the row instead of
        // appending to it.
        removeAllViews();

        MenuBuilder menuBuilder = new MenuBuilder(getContext());
        MenuInflater menuInflater = new MenuInflater(getContext());
        menuInflater.inflate(menuResId, menuBuilder);
        boolean removed;
        // Removing an item shifts the later indices and shrinks the size, so the scan restarts
        // from index 0 after each removal. The loop ends only after a full pass finds no hidden
        // item. For example, items A (hidden), B and C (hidden) take three passes.
        do {
            removed = false;
            for (int index = 0; index < menuBuilder.size(); index++){
                MenuItem menuItem = menuBuilder.getItem(index);
                if (!menuItem.isVisible()){
                    menuBuilder.removeItem(menuItem.getItemId());
                    removed = true;
                    break;
                }
            }
        } while (removed);

        // Only the icon is shown and the item's title is not used; an item with no icon gives an
        // empty image.
        for (int index = 0; index < menuBuilder.size(); index++){
            MenuItem menuItem = menuBuilder.getItem(index);
            ImageView imageView = new ImageView(getContext());
            imageView.setImageDrawable(menuItem.getIcon());
            // The click handler gets the item back from this tag, so the tag must stay the
            // MenuItem.
            imageView.setTag(menuItem);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(clickListenerHandler);
            LinearLayout.LayoutParams layoutParams = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            imageView.setLayoutParams(layoutParams);
            addView(imageView);
        }
    }

    /*************************************************************************************
     * CLASSES
     *************************************************************************************/
    public interface OnMenuItemClickListener {
        void onMenuItemSelected(MenuItem item);
    }

    /**
     * Reads onMenuItemClickListener on each click, so a listener set after inflate still receives
     * clicks.
     */
    private class OnClickListenerHandler implements OnClickListener {
        @Override
        public void onClick(View view) {
            if (onMenuItemClickListener != null){
                onMenuItemClickListener.onMenuItemSelected((MenuItem) view.getTag());
            }
        }
    }

}
