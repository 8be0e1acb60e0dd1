/*
 * Describes a square game area around a copied center point and ignores height. isInArea checks a
 * location's world and its X and Z distances from the center, and getAdjustedLocation clamps X and
 * Z onto the square's edges.
 */
package a03;

import java.util.Objects;

import org.bukkit.Location;

/**
 * ゲームエリア: 中心からX・Zそれぞれ半径ブロック以内の正方形（高さは問わない）
 */
public class DorokeiGameArea {
    private final Location center;
    private final int radius;

    public DorokeiGameArea(Location center, int radius) {
        this.center = center.clone();
        this.radius = radius;
    }

    public boolean isInArea(Location loc) {
        return Objects.equals(loc.getWorld(), center.getWorld())
                && Math.abs(loc.getX() - center.getX()) <= radius
                && Math.abs(loc.getZ() - center.getZ()) <= radius;
    }

    /**
     * エリア内で最も近い地点（X・Zを端に寄せ、Y・向きはそのまま）
     */
    public Location getAdjustedLocation(Location loc) {
        Location adjusted = loc.clone();
        // With center X 100 and radius 20, X 130 becomes 120 and X 95 stays as it is.
        adjusted.setX(Math.max(center.getX() - radius, Math.min(center.getX() + radius, loc.getX())));
        adjusted.setZ(Math.max(center.getZ() - radius, Math.min(center.getZ() + radius, loc.getZ())));
        return adjusted;
    }
}
