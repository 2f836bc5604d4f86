/*
 * Caches one MenuItemWrapper per support menu item so that repeated lookups return the same
 * wrapper, and drops cached entries by group, by id or all at once. Other menu items and every
 * submenu pass through unchanged.
 */
package menu;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.collection.SimpleArrayMap;
import androidx.core.internal.view.SupportMenuItem;

abstract class BaseMenuWrapper {
    private SimpleArrayMap menuItems;
    private SimpleArrayMap subMenus;
    final Context context;

    BaseMenuWrapper(Context context) {
        this.context = context;
    }

    final MenuItem getMenuItemWrapper(MenuItem menuItem) {
        if (menuItem instanceof SupportMenuItem) {
            SupportMenuItem supportMenuItem = (SupportMenuItem)menuItem;

            // The map is built on first use, which is why the removal methods return early while
            // it is null.
            if(this.menuItems == null) {
                this.menuItems = new SimpleArrayMap();
            }

            MenuItem menuWrapper = (MenuItem)this.menuItems.get(menuItem);
            if(menuWrapper == null) {
                menuWrapper = new MenuItemWrapper(this.context, supportMenuItem);
                this.menuItems.put(supportMenuItem, menuWrapper);
            }

            return menuWrapper;

        } else {
            return menuItem;
        }
    }

    final SubMenu getSubMenuWrapper(SubMenu subMenu) {
        return subMenu;
    }

    final void clearMenus() {
        if(this.menuItems != null) {
            this.menuItems.clear();
        }
        if (this.subMenus != null) {
            this.subMenus.clear();
        }
    }

    final void removeItemsByGroup(int groupId) {
        if(this.menuItems == null) {
            return;
        }
        for(int i = 0; i < this.menuItems.size(); ++i) {
            // The cast holds because getMenuItemWrapper stores only SupportMenuItem keys.
            SupportMenuItem item = (SupportMenuItem)this.menuItems.keyAt(i);
            if(item.getGroupId() == groupId) {
                this.menuItems.removeAt(i);
                // Removal shifts later entries down one place, so the index steps back to check
                // the entry that now sits at i.
                --i;
            }
        }
    }

    final void removeItemById(int itemId) {
        if(this.menuItems == null) {
            return;
        }

        for(int i = 0; i < this.menuItems.size(); ++i) {
            SupportMenuItem item = (SupportMenuItem)this.menuItems.keyAt(i);
            if(item.getItemId() == itemId) {
                this.menuItems.removeAt(i);
                // Stops at the first match, so at most one cached item is dropped per call.
                break;
            }
        }
    }
}
