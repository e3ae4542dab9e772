/*
 * Planar geometry on latitude and longitude degrees for the fences: a ray-casting point-in-polygon
 * test and a proximity test that asks whether a fix lies within a padded radius of any vertex or
 * edge. Polygons are vertex lists closed implicitly from the last vertex back to the first. The
 * public static entry points reach the private helpers through the INSTANCE singleton. All
 * comparisons use raw degree values, with no projection or scaling by the Earth's radius.
 */
package geofence;

import app.arrays.ArgumentsUtils;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

public final class GeoMath {
    private static final double ZERO = 0.0;
    private static final double EPSILON = 1.0E-5;
    public static final GeoMath INSTANCE = new GeoMath();

    private GeoMath() {
    }

    /**
     * When bit 2 of mask is set the padding falls back to 0.0; obj is not read.
     */
    public static boolean isNearPolygon$default(final LocationFix loc, double padding, final List poly, final int mask, final Object obj) {
        if ((mask & 2) != 0) {
            padding = 0.0;
        }
        return isNearPolygon(loc, padding, poly);
    }

    // True when a vertex or an edge of the polygon lies within the padded radius around the point
    public static final boolean isNearPolygon(final LocationFix point, final double accuracyPadding, final List<? extends GeoPoint> vertices) {
        Intrinsics.checkNotNullParameter(point, "point");
        Intrinsics.checkNotNullParameter(vertices, "vertices");
        // Radius in degrees is altitude plus padding, times 1e-5. Example: altitude 0 and padding
        // 50 give 0.0005, which squares to 2.5e-7.
        final double threshold = (point.getAltitude2() + accuracyPadding) * EPSILON;
        final double thresholdSq = threshold * threshold;
        final int size = vertices.size();
        for (int n = 0; n < size; ++n) {
            final GeoPoint p1 = vertices.get(n);
            final GeoPoint p2 = (n == vertices.size() - 1) ? vertices.get(0) : vertices.get(n + 1);
            // Both vertices are shifted so the fix sits at the origin, which lets the distance
            // checks use x and y directly.
            final double x1 = p1.getLongitude() - point.getLongitude2();
            final double y1 = p1.getLatitude() - point.getLatitude2();
            final double x2 = p2.getLongitude() - point.getLongitude2();
            final double y2 = p2.getLatitude() - point.getLatitude2();
            final double dX = x2 - x1;
            final double dY = y2 - y1;
            // Edges of zero length are skipped, since they have no direction for the line test.
            if (Double.doubleToRawLongBits(dX) != 0L || Double.doubleToRawLongBits(dY) != 0L) {
                final boolean p1Within = GeoMath.INSTANCE.isWithinRadius(x1, y1, thresholdSq);
                final boolean p2Within = GeoMath.INSTANCE.isWithinRadius(x2, y2, thresholdSq);
                if (p1Within || p2Within) {
                    return true;
                }
                // Cross product of the two shifted vertices; its absolute value equals the edge
                // length times the distance from the fix to the edge's line.
                final double linearTerm = y2 * x1 - x2 * y1;
                // Non-negative exactly when that distance is at most the radius, compared in
                // squared form to avoid square roots.
                final double closestDistance = thresholdSq * (dX * dX + dY * dY) - linearTerm * linearTerm;
                // The line can pass close while the segment does not, so the foot of the
                // perpendicular must also lie within the edge's bounds.
                if (0.0 <= closestDistance && GeoMath.INSTANCE.isEdgeNearPoint(p1, p2, point, dX, dY)) {
                    return true;
                }
            }
        }
        return false;
    }

    // True when the lowest and the highest latitude of the points are equal
    private final boolean hasZeroWidth(final GeoPoint[] polygon) {
        // An empty array has no extremes and throws.
        if (polygon.length == 0) {
            throw new NoSuchElementException();
        }
        // The first scan finds the point with the lowest latitude.
        GeoPoint topLeft = polygon[0];
        final int n = ArgumentsUtils.lastIndex(polygon);
        if (n != 0) {
            double topLat = topLeft.getLatitude();
            for (int i = 1; i <= n; ++i) {
                final GeoPoint p = polygon[i];
                final double lat = p.getLatitude();
                if (Double.compare(topLat, lat) > 0) {
                    topLeft = p;
                    topLat = lat;
                }
            }
        }
        // The second scan below finds the highest latitude.
        final double topLat = topLeft.getLatitude();
        if (polygon.length == 0) {
            throw new NoSuchElementException();
        }
        GeoPoint bottomRight = polygon[0];
        final int m = ArgumentsUtils.lastIndex(polygon);
        if (m != 0) {
            double bottomLat = bottomRight.getLatitude();
            for (int j = 1; j <= m; ++j) {
                final GeoPoint p2 = polygon[j];
                final double lat = p2.getLatitude();
                if (Double.compare(bottomLat, lat) < 0) {
                    bottomRight = p2;
                    bottomLat = lat;
                }
            }
        }
        // With a tolerance of ZERO this is an exact comparison.
        return this.isApproxEqual(topLat, bottomRight.getLatitude());
    }

    private final boolean isWithinRadius(final double x, final double y, final double threshold) {
        return x * x + y * y <= threshold;
    }

    // Ray casting: counts edge crossings towards increasing longitude
    public static final boolean isPointInPolygon(final GeoPoint point, final List<? extends GeoPoint> vertices) {
        Intrinsics.checkNotNullParameter(point, "point");
        Intrinsics.checkNotNullParameter(vertices, "vertices");
        int intersect = 0;
        final int size = vertices.size();
        for (int n = 0; n < size; ++n) {
            final GeoPoint p2 = vertices.get(n);
            final GeoPoint p3 = vertices.get((n + 1) % vertices.size());
            final GeoPoint[] points = { p2, point, p3 };
            final GeoMath instance = GeoMath.INSTANCE;
            // Only edges whose latitude span contains the fix's latitude, endpoints included, can
            // cross the ray.
            if (instance.isSortedAlong(false, Arrays.copyOf(points, points.length))) {
                // Longitude where the edge reaches the fix's latitude. For an edge of constant
                // latitude this divides by zero, but such edges are skipped below before x is
                // used.
                final double x = (point.getLatitude() - p2.getLatitude()) * (p3.getLongitude() - p2.getLongitude()) / (p3.getLatitude() - p2.getLatitude()) + p2.getLongitude();
                // A fix lying on an edge of constant latitude, between its endpoints, is reported
                // as outside.
                if (instance.hasZeroWidth(points) && instance.isSortedAlong(true, Arrays.copyOf(points, points.length))) {
                    return false;
                }
                if (!instance.hasZeroWidth(new GeoPoint[] { p2, p3 })) {
                    // Only crossings at or east of the fix are counted, so the ray runs towards
                    // increasing longitude.
                    if (!(x < point.getLongitude())) {
                        // A crossing exactly at a vertex is skipped for the edge whose other end
                        // lies at or above the fix's latitude. A vertex shared by one rising and
                        // one falling edge therefore counts once, and one where both edges go the
                        // same way counts zero or two times, which keeps the parity right.
                        if (instance.isCollinearOnEdge(p2, x, point, p3)) {
                            continue;
                        }
                        ++intersect;
                    }
                }
            }
        }
        // An odd number of crossings means inside; an empty vertex list gives 0 and false.
        return intersect % 2 != 0;
    }

    private final boolean isEdgeNearPoint(final GeoPoint p1, final GeoPoint p2, final LocationFix loc, final double dX, final double dY) {
        final double lineA = -dX;
        final double lineB = dY;
        // The edge line is dY·lon − dX·lat + lineC = 0, which holds at p1.
        final double lineC = dX * p1.getLatitude() - p1.getLongitude() * dY;
        final double xNum = -dX * lineA * loc.getLongitude2() - dY * lineA * loc.getLatitude2() - lineC * lineB;
        final double xDen = -dX * lineA + dY * dY;
        // Longitude of the foot of the perpendicular from the fix to that line.
        final double finalX = xNum / xDen;
        // When the edge barely changes longitude, solving for latitude would divide by a near-zero
        // lineA, so the fix's own latitude is used instead.
        final double finalY = (Math.abs(-dX) < 1.0E-5) ?
            loc.getLatitude2() : (-lineB * finalX - lineC) / lineA;
        return this.isWithinBounds(finalX, finalY, p1, p2);
    }

    private final boolean isWithinBounds(final double x, final double y, final GeoPoint p1, final GeoPoint p2) {
        return x >= Math.min(p1.getLongitude(), p2.getLongitude()) && x <= Math.max(p1.getLongitude(), p2.getLongitude()) && y >= Math.min(p1.getLatitude(), p2.getLatitude()) && y <= Math.max(p1.getLatitude(), p2.getLatitude());
    }

    private final boolean isApproxEqual(final double lhs, final double rhs) {
        return Math.abs(lhs - rhs) <= ZERO;
    }

    private final boolean isSortedAlong(final boolean longitude, final GeoPoint... three) {
        // Non-strict in both directions, so equal values still count as sorted.
        return this.isMonotonicOn(longitude, true, Arrays.copyOf(three, three.length)) || this.isMonotonicOn(longitude, false, Arrays.copyOf(three, three.length));
    }

    private final boolean isMonotonicOn(final boolean longitude, final boolean increasing, final GeoPoint... three) {
        for (int n = 1, length = three.length; n < length; ++n) {
            double right;
            double left;
            if (longitude) {
                right = three[n].getLongitude();
                left = three[n - 1].getLongitude();
            } else {
                right = three[n].getLatitude();
                left = three[n - 1].getLatitude();
            }
            if (right < left && increasing) {
                return false;
            }
            if (right > left && !increasing) {
                return false;
            }
        }
        return true;
    }

    private final boolean isCollinearOnEdge(final GeoPoint origin, final double endX, final GeoPoint outer, final GeoPoint inner) {
        return (this.isApproxEqual(origin.getLongitude(), endX) && this.isApproxEqual(origin.getLatitude(), outer.getLatitude()) && inner.getLatitude() >= outer.getLatitude()) || (this.isApproxEqual(inner.getLongitude(), endX) && this.isApproxEqual(inner.getLatitude(), outer.getLatitude()) && origin.getLatitude() >= outer.getLatitude());
    }
}
