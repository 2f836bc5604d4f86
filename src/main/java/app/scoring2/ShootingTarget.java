/*
 * Builds, looks up and persists scoring targets. Each has a sensor size, a calibration size, an
 * icon and a type string, and it gathers the session shots that land on it. The static create
 * methods make fresh targets. allTargets lists all ten, byType picks one by type, and fromJson2
 * rebuilds one from JSON. loadShots and rebuildHoldPoints fill shots and holdPointSet, which
 * computeScale then measures. holdPoint is set through placeOn or fromJson2 and written back by
 * toJson under "hold_point".
 */
package app.scoring2;

import com.velrazo.croberts.mantis.R;

import app.training.Session;
import app.training.SessionStore;
import app.training.Shot;
import app.training.ShotRecord;

import app.scoring.PointTransform;
import app.scoring.Point2;
import app.scoring.Size;
import app.scoring.Target;

import app.shotgun2.BoundingBox;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.DebugLog;

public class ShootingTarget extends Target {

    public int index2 = 0;
    /**
     * Holds ShotRecord entries; loadShots fills it and getLastShot reads its end.
     */
    public ArrayList shots = new ArrayList();
    /**
     * Box around this target's shot land points, in screen coordinates once rebuildHoldPoints has
     * run.
     */
    public BoundingBox holdPointSet = new BoundingBox();
    public Point2 holdPoint = null;
    /**
     * Set true only by the seven uk_ and ukFig create methods.
     */
    public boolean holdable = false;

    public ShootingTarget() {
        icon = R.drawable.uk_fig12;
    }

    /**
     * A null object gives null. Otherwise the type picks a starting target, the base class's
     * fromJson fills the shared fields, and hold_point is read last.
     */
    public static ShootingTarget fromJson2(JSONObject j) {
        if (j == null) {
            return null;
        }
        DebugLog.logInfo("Target", " Type: " + j.toString());
        String type = j.optString("type");

        ShootingTarget target = ShootingTarget.byType(type);
        target.fromJson(j);

        Point2 p = Point2.fromJson(j.optJSONObject("hold_point"));
        target.holdPoint = p;

        return target;
    }

    /**
     * The match is exact and case-sensitive: "ukFig12" finds createUkFig12's target, but
     * "uk_fig12" falls through to the bmod default. A null, empty or unknown type also gets that
     * default.
     */
    public static ShootingTarget byType(String type) {
        DebugLog.logInfo("Target", "Type: " + type);
        if (type != null && !type.isEmpty()) {
            for (ShootingTarget target : (ArrayList<ShootingTarget>) allTargets()) {
                if (target.type.equals(type)) {
                    return target;
                }
            }
        }
        return defaultTarget();
    }

    public static ShootingTarget createAble() {
        ShootingTarget target = new ShootingTarget();
        target.sensor = new Size(91, 91);
        target.calibration = new Size(800, 800);
        target.icon = R.drawable.marine_able_target;
        target.type = "able";
        target.isMeasured = true;
        return target;
    }

    /**
     * New objects are built on every call, so a target returned from byType can be changed without
     * touching any other caller's copy.
     */
    public static ArrayList allTargets() {
        ArrayList<ShootingTarget> targets = new ArrayList<ShootingTarget>();
        targets.add(createUkFig11());
        targets.add(createUkTripFig11());
        targets.add(createUkFig12());
        targets.add(createUkFig12c());
        targets.add(createUkFig14());
        targets.add(createUkWindowFig14());
        targets.add(createUkFig20());

        targets.add(createAble());
        targets.add(createBmod());
        targets.add(createDog());

        return targets;
    }

    public static ShootingTarget createBmod() {
        ShootingTarget target = new ShootingTarget();
        target.sensor = new Size(152, 152);
        target.calibration = new Size(800, 800);
        target.icon = R.drawable.marine_bmod_target;
        target.type = "bmod";
        target.isMeasured = true;
        return target;
    }

    /**
     * Returns a new bmod target each call, the same as createBmod.
     */
    public static ShootingTarget defaultTarget() {
        return createBmod();
    }

    public static ShootingTarget createDog() {
        ShootingTarget target = new ShootingTarget();
        target.sensor = new Size(117, 119);
        target.calibration = new Size(786, 800);
        target.icon = R.drawable.marine_dog_target;
        target.type = "dog";
        target.isMeasured = true;
        return target;
    }

    public static ShootingTarget createUkFig11() {
        ShootingTarget target = new ShootingTarget();
        target.holdable = true;
        target.sensor = new Size(56, 69);
        target.calibration = new Size(119, 293);
        target.icon = R.drawable.uk_fig11;
        target.type = "uk_fig11";
        return target;
    }

    public static ShootingTarget createUkFig12() {
        ShootingTarget target = new ShootingTarget();
        target.holdable = true;
        target.sensor = new Size(56, 69);
        target.calibration = new Size(403, 500);
        target.icon = R.drawable.uk_fig12;
        target.type = "ukFig12";
        return target;
    }

    public static ShootingTarget createUkFig12c() {
        ShootingTarget target = new ShootingTarget();
        target.holdable = true;
        target.sensor = new Size(56, 69);
        target.calibration = new Size(109, 134);
        target.icon = R.drawable.uk_fig12c;
        target.type = "uk_fig12c";
        return target;
    }

    public static ShootingTarget createUkFig14() {
        ShootingTarget target = new ShootingTarget();
        target.holdable = true;
        target.sensor = new Size(29, 38);
        target.calibration = new Size(154, 200);
        target.icon = R.drawable.uk_fig14;
        target.type = "ukFig14";
        return target;
    }

    public static ShootingTarget createUkFig20() {
        ShootingTarget target = new ShootingTarget();
        target.holdable = true;
        target.sensor = new Size(56, 69);
        target.calibration = new Size(298, 233);
        target.icon = R.drawable.uk_fig20;
        target.type = "uk_fig20";
        return target;
    }

    public static ShootingTarget createUkTripFig11() {
        ShootingTarget target = new ShootingTarget();
        target.holdable = true;
        target.sensor = new Size(56, 69);
        target.calibration = new Size(304, 250);
        target.icon = R.drawable.uk_tripfig11;
        target.type = "uk_tripfig11";
        return target;
    }

    public static ShootingTarget createUkWindowFig14() {
        ShootingTarget target = new ShootingTarget();
        target.holdable = true;
        target.sensor = new Size(56, 69);
        target.calibration = new Size(175, 142);
        target.icon = R.drawable.uk_windowfig14;
        target.type = "uk_windowfig14";
        return target;
    }

    @Override
    public JSONObject toJson() {
        // hold_point is added only when a hold point is set. If put fails, the error is logged and
        // the base JSON is returned without it.
        JSONObject j = super.toJson();
        try {
            if (holdPoint != null) {
                j.put("hold_point", holdPoint.toJson());
            }
        } catch (JSONException ex) {
            DebugLog.logError("PistolRifleTarget", "" + ex, ex);
        }
        return j;
    }

    /**
     * Measures the longest diagonal of holdPointSet and rescales it by the ratio of sensor width
     * to calibration width. With no points loaded, the box is empty.
     */
    public double computeScale() {
        double holeDiameter = holdPointSet.getLongestDiagonal().getLength();
        return holeDiameter * (sensor.width / calibration.width);
    }

    /**
     * Returns null when there are no shots, otherwise the last one added in session order.
     */
    public ShotRecord getLastShot() {
        if (shots.size() > 0) {
            return (ShotRecord) shots.get(shots.size() - 1);
        }
        return null;
    }

    /**
     * The target is saved with its new hold point before updateLocal(true) is called.
     */
    public void placeOn(SessionStore sessionStore, Point2 point) {
        setHoldPoint(point);
        sessionStore.saveTarget(this);
        sessionStore.updateLocal(true);
    }

    public void setHoldPoint(Point2 holdPoint) {
        this.holdPoint = holdPoint;
    }

    // Collects the session's shots that belong to this target (matched by guid).
    public void loadShots(Session session, int projectedTargetSize) {
        // A null session leaves shots and holdPointSet unchanged.
        if (session == null) {
            return;
        }
        ArrayList allShots = session.getShots();
        shots.clear();
        holdPointSet = new BoundingBox();
        for (Object o : allShots) {
            Shot shot = (Shot) o;
            // Shots whose extras target_guid differs from this target's guid are skipped.
            String target_guid = shot.extras.optString("target_guid");
            if (!guid.equals(target_guid)) {
                continue;
            }
            // Each matching Shot is cast to ShotRecord, so the session must supply that subtype
            // for this target's shots.
            shots.add((ShotRecord) shot);

            Point2 p = shot.getLandPoint();
            if (p != null) {
                holdPointSet.addPoint(p);
            }
        }
        // Replaces the raw-point box built above with one made from screen-projected points.
        rebuildHoldPoints(projectedTargetSize);
    }

    /**
     * Can run alone when the projected size changes. It rebuilds the box from the current shots
     * without rereading the session.
     */
    public void rebuildHoldPoints(int projectedTargetSize) {
        holdPointSet = new BoundingBox();
        for (Object o : shots) {
            Shot shot = (Shot) o;
            Point2 p = shot.getLandPoint();
            if (p != null) {
                // Projects each land point into a square that is projectedTargetSize on each side.
                // Shots with no land point add nothing, and an empty shots list leaves an empty
                // box.
                Point2 p2 = PointTransform.toScreen(p, projectedTargetSize, projectedTargetSize, this);
                holdPointSet.addPoint(p2);
            }
        }
    }
}
