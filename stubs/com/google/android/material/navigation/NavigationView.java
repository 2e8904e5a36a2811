package com.google.android.material.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import unnamed.MenuModel;
import unnamed.NavigationItemListener;

/**
 * Stand-in for Material's NavigationView, whose members the app names are not public there: a
 * plain vertical list of its menu's items (the layout's app:menu). A tap on an item goes through
 * the menu's callback, NavigationItemListener, as in Material; listener is the item listener.
 */
public class NavigationView extends LinearLayout {

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    public OnNavigationItemSelectedListener listener;
    public final MenuModel menu;

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        menu = new MenuModel(new PopupMenu(context, this).getMenu());
        menu.setCallback(new NavigationItemListener(this));
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            // Matched by name alone, whatever its namespace.
            if ("menu".equals(attrs.getAttributeName(i))) {
                inflateMenu(attrs.getAttributeResourceValue(i, 0));
            }
        }
    }

    public void inflateMenu(int resId) {
        new MenuInflater(getContext()).inflate(resId, menu.menu);
        for (int i = 0; i < menu.menu.size(); i++) {
            final MenuItem item = menu.menu.getItem(i);
            // Each item is a plain black text row; Material also draws icons, a header and the
            // checked item's highlight.
            TextView row = new TextView(getContext());
            row.setText(item.getTitle());
            row.setTextSize(18);
            row.setTextColor(0xFF000000);
            row.setPadding(48, 32, 48, 32);
            row.setOnClickListener(v -> menu.performItemAction(item));
            addView(row);
        }
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    public Menu getMenu() {
        return menu.menu;
    }
}
