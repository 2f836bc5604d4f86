/*
 * Keeps one shared library of drills grouped under six fixed category keys, plus the ids of drills
 * the current account has turned off. The first getInstance call fills the category map from
 * Drill.getAllDrills and reads the disabled ids from PrefsStore under a key ending in the
 * account's user pk. Each enable or disable that changes the list writes the whole list back under
 * that key. resetInstance drops the instance, so the next getInstance rebuilds both for whichever
 * account is current then.
 */
package app.training;

import android.content.Context;

import app.util.PrefsStore;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

public class DrillLibrary {
    private String tag = "DrillLibrary";
    public static boolean defaultEnabled = true;
    private static DrillLibrary instance;
    /**
     * Holds boxed Integer drill ids; contains and indexOf compare with equals, so an id passed in
     * matches by value.
     */
    private ArrayList disabledIds = new ArrayList();

    public final String eliteCategory = "Elite Drills";
    public final String hostageCategory = "Hostage Rescue Drills";
    public final String reloadCategory = "Reload Drills";
    public final String cadenceCategory = "Cadence Drills";
    public final String bbxCategory = "BBX Drills";

    /**
     * Maps each category key to an ArrayList of Drill; only assignDrillsToCategories fills it.
     */
    public Map drillsByCategory = new HashMap();

    public DrillLibrary() {}

    public static void resetInstance() {
        instance = null;
    }

    private JSONArray loadDisabledIdsJson() {
        Account acct = Account.getCurrent();
        return PrefsStore.getJsonArray("DISABLED_DRILL_IDS_" + acct.getUserPk());
    }

    private void assignDrillsToCategories() {
        // Every key from getCategoryNames gets a list first, so empty categories still appear and
        // the add below never meets a missing key. Writes go to the singleton's map, so instance
        // must already be set, as getInstance ensures.
        for(String cat : (ArrayList<String>)getCategoryNames()) {
            instance.drillsByCategory.put(cat, new ArrayList());
        }

        for(Drill o : (ArrayList<Drill>)Drill.getAllDrills()) {
            if(o.isSingleShotOnly()) {
                continue;
            }

            String cat = categoryOf(o);

            if(cat != null) {
                ((ArrayList)instance.drillsByCategory.get(cat)).add(o);
            }
        }
    }

    /**
     * The first matching test wins, so a drill that is both hold-only and coached lands under BBX,
     * not Elite. Single-shot-only, advanced and trainer drills get null and are left out of every
     * category.
     */
    private String categoryOf(Drill d) {
        if(d.isSingleShotOnly()) {
            return null;
        } else if(d.isAdvanced()) {
            return null;
        } else if(d.isTrainer()) {
            return null;
        } else if(d.isHoldOnly()) {
            return bbxCategory;
        } else if(d.isCoached()) {
            return eliteCategory;
        } else if(d.isRapid()) {
            return hostageCategory;
        } else if (d.slowCadence) {
            return reloadCategory;
        } else if (d.isSpotter()) {
            return cadenceCategory;
        } else {
            return "Standard Drills";
        }
    }

    public static DrillLibrary getInstance() {
        boolean fresh = true;

        // Only the call that creates the instance loads categories and disabled ids; later calls
        // return the existing state as it is.
        if(instance == null) {
            instance = new DrillLibrary();
        } else {
            fresh = false;
        }

        if(fresh) {
            instance.loadDisabledIds();
        }

        return instance;
    }

    // Assigns drills to their categories and loads the disabled drill ids
    private void loadDisabledIds() {
        assignDrillsToCategories();
        JSONArray json = loadDisabledIdsJson();
        if(json != null) {
            // A missing stored array leaves the current list unchanged; otherwise the list is
            // replaced.
            disabledIds.clear();

            for(int i = 0; i < json.length(); i++) {
                // Entries that are not numbers fall back to -1 and are skipped, so a stored id of
                // -1 is dropped as well.
                int id = json.optInt(i, -1);
                if(id != -1) {
                    disabledIds.add(id);
                }
            }
        }
    }

    private void saveDisabledIds() {
        Account acct = Account.getCurrent();
        PrefsStore.putJsonArray("DISABLED_DRILL_IDS_" + acct.getUserPk(),
                new JSONArray(disabledIds));
    }

    public void disableDrill(Drill drill) {
        // An id that is already disabled returns early, without a write to prefs.
        if(disabledIds.contains(drill.drillId)) {
            return;
        }
        disabledIds.add(drill.drillId);
        saveDisabledIds();
    }

    public void enableDrill(Drill drill) {
        int i = disabledIds.indexOf(drill.drillId);
        if(i == -1) {
            return;
        }
        // Removes at the position indexOf found, so the id is never taken for a list index.
        disabledIds.remove(i);
        saveDisabledIds();
    }

    public ArrayList getCategoryNames() {
        ArrayList categories = new ArrayList();
        categories.add("Standard Drills");
        categories.add(eliteCategory);
        categories.add(hostageCategory);
        categories.add(reloadCategory);
        categories.add(cadenceCategory);
        categories.add(bbxCategory);
        return categories;
    }

    public void toggleDrill(Drill drill) {
        if(disabledIds.contains(drill.drillId)) {
            enableDrill(drill);
        } else {
            disableDrill(drill);
        }
    }

    /**
     * Returns the live list, not a copy; changes made through it are not saved.
     */
    public ArrayList getDisabledIds() {
        return disabledIds;
    }

    // Returns the drills that match the given search term, grouped by category
    public Map searchDrills(String searchTerm) {
        // Process and return all drills if no search term exists
        if(searchTerm.isEmpty()) {
            // The shared map itself comes back, empty categories included. A null term throws on
            // isEmpty.
            return drillsByCategory;
        }

        Map searchedDrillsMap = new HashMap();

        // Case-insensitive substring test on the title or on the internal English category key,
        // not its display name; "reload" returns every drill under "Reload Drills". Categories
        // with no match are absent from the result.
        for(String cat : (Set<String>)drillsByCategory.keySet()) {
            for (Drill o : (ArrayList<Drill>) drillsByCategory.get(cat)) {
                // Matching on drill title or category name
                if (!o.title.toLowerCase().contains(searchTerm.toLowerCase())
                        && !cat.toLowerCase().contains(searchTerm.toLowerCase())) {
                    continue;
                }

                if (searchedDrillsMap.containsKey(cat)) {
                    ((ArrayList) searchedDrillsMap.get(cat)).add(o);
                } else {
                    searchedDrillsMap.put(cat, new ArrayList<Drill>(Arrays.asList(o)));
                }
            }
        }

        return searchedDrillsMap;
    }

    public String getCategoryDisplayName(Context c, String cat) {
        if(cat.equals("Standard Drills")) {
            return c.getString(R.string.standard_drills);
        } else if(cat.equals(eliteCategory)) {
            return c.getString(R.string.elite_drills);
        } else if(cat.equals(hostageCategory)) {
            return c.getString(R.string.hostage_taker_drills);
        } else if(cat.equals(reloadCategory)) {
            return c.getString(R.string.reload_drills);
        } else if(cat.contains(cadenceCategory)) {
            return c.getString(R.string.cadence_drills);
        } else if(cat.equals(bbxCategory)) {
            return c.getString(R.string.bbx_drills);
        } else {
            return cat;
        }
    }

    public boolean isDrillEnabled(int drillId) {
        // A stage already passed in the active challenge counts as enabled, even if its id is in
        // the disabled list.
        if(
            CourseManager.isChallengeEnabled() &&
            CourseManager.getCurrentDrill().isStagePassed(drillId)
        ) {
            return true;
        }

        return !disabledIds.contains(drillId);
    }
    public void setDrillsDisabled(ArrayList drills, boolean disabled) {
        for(Drill d : (ArrayList<Drill>) drills) {
            if(disabled) {
                disableDrill(d);
            } else {
                enableDrill(d);
            }
        }
        // disableDrill and enableDrill already save after each change; this extra save runs even
        // for an empty list.
        saveDisabledIds();
    }
}
