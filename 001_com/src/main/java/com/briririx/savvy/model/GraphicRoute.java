/*
 * Computes an orthogonal route of 1 to 5 segments between two link ends. Both ends are first
 * rotated into a frame where the route leaves the start heading right, the segment count and
 * corners are chosen there, and drawing rotates the result back. The constructor fixes
 * orientation, start point and corners. buildPath draws the line with an optional start stub, end
 * bars and mid-segment arrows, and it also records points[0], which findSegment and
 * getLabelPosition read, so buildPath has to run before those two. findSegment and getCoordinate
 * map a screen point into the same frame, so callers can hit-test segments and compare the result
 * with getPoint.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * A two-dimensional route between two link endpoints.
 * A route is a sequence of orthogonal points that comprise a path from one link endpoint to another. 
 */
public class GraphicRoute {
	/**
	 * Each matrix undoes one orientation about the origin: rotateClockwise for 1 (down),
	 * rotateHalfTurn for 2 (left), rotateCounterClockwise for 3 (up).
	 */
	private static final AffineTransform rotateClockwise = new AffineTransform(0.0f, 1.0f, -1.0f, 0.0f, 0.0f, 0.0f);
	private static final AffineTransform rotateHalfTurn = new AffineTransform(-1.0f, 0.0f, 0.0f, -1.0f, 0.0f, 0.0f);
	private static final AffineTransform rotateCounterClockwise = new AffineTransform(0.0f, -1.0f, 1.0f, 0.0f, 0.0f, 0.0f);
	/**
	 * Public and static, so a change applies to every route built afterwards but not to routes
	 * already built.
	 */
	public static double bendOffset = 40.0; // how far to jog lines around when drawing normal S bends
	private static double clearance = 10.0; // size of the angled stub at the start
	private static double arrowHalfSize = 5.0;
	/**
	 * Copied from clearance once, when the class loads; buildPath pulls a hopped path end back by
	 * this much.
	 */
	private static double minGap = clearance;

	/*
	 * The route is computed in a canonical position in which it leaves the start
	 * heading right; points[] holds alternating x (odd index) and y (even index)
	 * coordinates of the corners, points[0] being the y of the first segment.
	 */
	private int orientation;        // rotation applied to reach the canonical position
	/**
	 * Ranges from 1 to 5; in the canonical frame odd counts end on a horizontal run and even
	 * counts on a vertical one.
	 */
	private int segmentCount;
	private boolean startArrow;
	private boolean endArrow;
	private boolean startStub;
	private double startX;
	private double startY;
	/**
	 * The constructor writes indices 1 to 5 as far as segmentCount needs them; index 0 is written
	 * only by buildPath.
	 */
	private double[] points = new double[6];

	public GraphicRoute(double x1, double y1, Direction routeDir1, EndType stub1Style,
											double x2, double y2, Direction routeDir2, EndType stub2Style,
											double offset1, double offset2, double offset3) {
		// Any style other than END_PLAIN gets the diagonal stub, and only END_BAR adds a bar; the
		// end style decides nothing but endArrow.
		startStub = (stub1Style != Parameter.END_PLAIN);
		startArrow = (stub1Style == Parameter.END_BAR);
		endArrow = (stub2Style == Parameter.END_BAR);

		final double endX,endY;
		if (routeDir1 == Parameter.ROUTE_RIGHT) {
			orientation = 0;
			startX = x1;
			startY = y1;
			endX = x2;
			endY = y2;
		} else if (routeDir1 == Parameter.ROUTE_UP) {
			// Screen y grows downward, so mapping (x, y) to (-y, x) turns an upward start into a
			// rightward one. The end point and its direction get the same turn, so the branches
			// below always see one relative layout.
			orientation = 3;
			startX = -y1;
			startY = x1;
			endX = -y2;
			endY = x2;
			routeDir2 = routeDir2.rotateClockwise();
		} else if (routeDir1 == Parameter.ROUTE_LEFT) {
			orientation = 2;
			startX = -x1;
			startY = -y1;
			endX = -x2;
			endY = -y2;
			routeDir2 = routeDir2.reverse();
		} else if (routeDir1 == Parameter.ROUTE_DOWN) {
			// Mapping (x, y) to (y, -x) turns a downward start into a rightward one.
			orientation = 1;
			startX = y1;
			startY = -x1;
			endX = y2;
			endY = -x2;
			routeDir2 = routeDir2.rotateCounterClockwise();
		} else {
			throw new RuntimeException("unexpected orientation: " + routeDir1);
		}

		if (routeDir2 == Parameter.ROUTE_RIGHT) {
			// jog out past the further of the two ends, then across and back in
			segmentCount = 3;
			// Example: start (0, 0), end (100, 50), offset1 0 gives a corner x of 140, so the
			// route runs (0,0) to (140,0) to (140,50) to (100,50).
			points[1] = Math.max(startX, endX) + bendOffset + offset1;
			points[3] = endX;
			points[2] = endY;

		} else if (routeDir2 == Parameter.ROUTE_LEFT) {
			if (endX > startX + bendOffset) {
				// With a stub the first run sits clearance lower, so alignment is tested against
				// startY + clearance.
				if ((!startStub && isAligned(endY, startY) || startStub && isAligned(endY, startY + clearance))) {
					// ends line up: a single straight segment
					segmentCount = 1;
					points[1] = endX;
				} else {
					// S bend half way between the ends
					segmentCount = 3;
					// Example: start (0, 0) and end (100, 50) put the vertical run at x 50 plus
					// offset1.
					points[1] = (startX + endX) / 2 + offset1;
					points[3] = endX;
					points[2] = endY;
				}
			} else {
				// end lies behind the start: go out, across, back and in
				segmentCount = 5;
				// offset1, offset2 and offset3 shift the first vertical run, the middle horizontal
				// run and the second vertical run.
				points[1] = startX + bendOffset + offset1;
				points[2] = (startY + endY) / 2 + offset2;
				points[3] = endX - bendOffset + offset3;
				points[5] = endX;
				points[4] = endY;
			}

		} else if (routeDir2 == Parameter.ROUTE_UP) {
			if (endX > startX + bendOffset) {
				// One corner reaches the end only when the end lies more than bendOffset to the
				// right and at a y more than bendOffset greater; otherwise a four-segment detour
				// is built.
				if (endY > startY + bendOffset) {
					// a single corner
					segmentCount = 2;
					points[1] = endX;
					points[2] = endY;
				} else {
					segmentCount = 4;
					points[1] = (startX + endX) / 2 + offset1;
					points[2] = endY - bendOffset + offset2;
					points[3] = endX;
					points[4] = endY;
				}
			} else {
				if (endY > startY + bendOffset) {
					segmentCount = 4;
					points[1] = startX + bendOffset + offset1;
					points[2] = (startY + endY) / 2 + offset2;
					points[3] = endX;
					points[4] = endY;
				} else {
					segmentCount = 4;
					points[1] = startX + bendOffset + offset1;
					points[2] = endY - bendOffset + offset2;
					points[3] = endX;
					points[4] = endY;
				}
			}

		} else if (routeDir2 == Parameter.ROUTE_DOWN) {
			if (endX > startX + bendOffset) {
				// Mirrors the ROUTE_UP case: a single corner needs the end's y to be more than
				// bendOffset smaller.
				if (endY < startY - bendOffset) {
					// a single corner
					segmentCount = 2;
					points[1] = endX;
					points[2] = endY;
				} else {
					segmentCount = 4;
					points[1] = (startX + endX) / 2 + offset1;
					points[2] = endY + bendOffset + offset2;
					points[3] = endX;
					points[4] = endY;
				}
			} else {
				if (endY < startY - bendOffset) {
					segmentCount = 4;
					points[1] = startX + bendOffset + offset1;
					points[2] = (startY + endY) / 2 + offset2;
					points[3] = endX;
					points[4] = endY;
				} else {
					segmentCount = 4;
					points[1] = startX + bendOffset + offset1;
					points[2] = endY + bendOffset + offset2;
					points[3] = endX;
					points[4] = endY;
				}
			}
		} else {
			throw new RuntimeException("unexpected orientation: " + routeDir2);
		}
	}

	/**
	 * Returns the index of the segment that (x, y) lies on, or -1 if none
	 */
	public int findSegment(double x, double y) {
		// rotate to canonical position
		switch (orientation) {
			// Same mapping the constructor used for this orientation, so the point can be compared
			// with points[] directly.
			case 1: {
				final double tmp = x;
				x = y;
				y = -tmp;
				break;
			}
			case 2:
				x = -x;
				y = -y;
				break;
			case 3: {
				final double tmp = x;
				x = -y;
				y = tmp;
				break;
			}
		}

		// Near the start, a stubbed route counts a point as segment 0 only inside the square the
		// diagonal stub crosses; past that square the point must be near the first run.
		if (startStub) {
			if (x - startX < clearance) {
				if (isBetween(y, startY, startY + clearance) && isBetween(x, startX, startX + clearance)) {
					return 0;
				}
			} else if (isNear(y, points[0]) && isBetween(x, startX + clearance, points[1])) {
				return 0;
			}
		} else {
			if (isNear(y, startY) && isBetween(x, startX, points[1])) {
				return 0;
			}
		}

		// Odd i are vertical runs at x points[i] spanning y points[i-1] to points[i+1], and even i
		// are horizontal runs at y points[i] spanning x points[i-1] to points[i+1]. The last run
		// is matched too, because its end coordinate sits at points[segmentCount].
		for (int i = 1; i < segmentCount; i++) {
			boolean vert = ((i % 2) == 1);
			if (isNear(vert ? x : y, points[i]) && isBetween(vert ? y : x, points[i - 1], points[i + 1])) {
				return i;
			}
		}
		return -1;
	}

	public boolean isMiddleSegment(int idx) {
		// A route of 1 or 2 segments therefore never has a middle segment.
		return (idx > 0 && idx < (segmentCount - 1));
	}

	/**
	 * idx follows the points[] layout: an odd idx gives a vertical run's x and an even idx a
	 * horizontal run's y.
	 */
	public double getPoint(int idx) {
		return points[idx];
	}

	public double getCoordinate(int idx, double x, double y) {
		// rotate to canonical position
		switch (orientation) {
			case 1: {
				final double tmp = x;
				x = y;
				y = -tmp;
				break;
			}
			case 2:
				x = -x;
				y = -y;
				break;
			case 3: {
				final double tmp = x;
				x = -y;
				y = tmp;
				break;
			}
		}
		// Returns the canonical coordinate that matches getPoint(idx): x for a vertical (odd)
		// segment, y for a horizontal (even) one.
		return (idx % 2 == 0) ? y : x;
	}

	private boolean isNear(double a, double b) {
		// Hit tolerance of 5 units either side.
		return Math.abs(a - b) < 5.0;
	}

	private boolean isBetween(double x, double min, double max) {
		// The test is strict and works in either order, so min may exceed max and points exactly
		// at a run's ends fall outside it.
		return (x > min && x < max) || (x > max && x < min);
	}

	public GeneralPath getPath() {
		return buildPath(false, false, false);
	}

	public GeneralPath getPathWithArrows() {
		// The sfd-conn-arrows preference, true by default, turns on the mid-segment arrows; end
		// bars still follow the route's own flags.
		return buildPath(Toolbox.prefs.getBoolean("sfd-conn-arrows", true), false, false);
	}

	public GeneralPath buildPath(boolean hopOverCrossingLines, boolean hopStartClearance, boolean hopEndClearance) {
		final GeneralPath gp = new GeneralPath();
		double cp1x = startX;
		double cp1y = startY;
		// The start bar crosses the start vertically because the first run is horizontal in the
		// canonical frame; it is skipped when the start is hopped.
		if (startArrow && !hopStartClearance) {
			gp.moveTo((float) cp1x, (float) (cp1y - arrowHalfSize));
			gp.lineTo((float) cp1x, (float) (cp1y + arrowHalfSize));
		}
		// Hopping begins the path minGap further along, and below the stub's end if there is one,
		// without drawing the stub.
		if (hopStartClearance) {
			cp1x += minGap;
			if (startStub) cp1y += clearance;
			gp.moveTo((float) cp1x, (float) cp1y);
		} else if (startStub) {
			gp.moveTo((float) cp1x, (float) cp1y);
			cp1x += clearance;
			cp1y += clearance;
			gp.lineTo((float) cp1x, (float) cp1y);
		} else {
			gp.moveTo((float) cp1x, (float) cp1y);
		}

		// Records the first run's y after the stub; with a stub this is startY + clearance.
		points[0] = cp1y;
		// Corners alternate x and y: i 0 goes to (points[1], points[0]), i 1 to (points[1],
		// points[2]), i 2 to (points[3], points[2]) and i 3 to (points[3], points[4]).
		for (int i = 0; i < (segmentCount - 1); i++) {
			cp1x = points[2 * (i / 2) + 1];
			cp1y = points[2 * ((i + 1) / 2)];
			appendSegment(gp, cp1x, cp1y, hopOverCrossingLines);
		}

		final double endX;
		final double endY;
		switch (segmentCount) {
			case 1:
				// Hop clearance pulls the end back by minGap toward the previous corner. For
				// example, with segmentCount 3, points[3] 100 and a previous x of 140, the path
				// ends at 110.
				endX = hopEndClearance ? (points[1] < cp1x ? points[1] + minGap : points[1] - minGap) : points[1];
				endY = points[0];
				break;
			case 2:
				endX = points[1];
				endY = hopEndClearance ? (points[2] < cp1y ? points[2] + minGap : points[2] - minGap) : points[2];
				break;
			case 3:
				endX = hopEndClearance ? (points[3] < cp1x ? points[3] + minGap : points[3] - minGap) : points[3];
				endY = points[2];
				break;
			case 4:
				endX = points[3];
				endY = hopEndClearance ? (points[4] < cp1y ? points[4] + minGap : points[4] - minGap) : points[4];
				break;
			case 5:
				endX = hopEndClearance ? (points[5] < cp1x ? points[5] + minGap : points[5] - minGap) : points[5];
				endY = points[4];
				break;
			default:
				throw new RuntimeException("invalid type in GraphicRoute.getGeneralPath()");
		}
		appendSegment(gp, endX, endY, hopOverCrossingLines);
		if (endArrow && !hopEndClearance) {
			// Even counts end vertically and get a horizontal bar; odd counts end horizontally and
			// get a vertical bar.
			if ((segmentCount % 2) == 0) {
				gp.moveTo((float) (endX - arrowHalfSize), (float) endY);
				gp.lineTo((float) (endX + arrowHalfSize), (float) endY);
			} else {
				gp.moveTo((float) endX, (float) (endY - arrowHalfSize));
				gp.lineTo((float) endX, (float) (endY + arrowHalfSize));
			}
		}

		// rotate back from canonical position
		switch (orientation) {
			// Rotates the whole path, stub and bars included, back to screen coordinates.
			case 1:
				gp.transform(rotateClockwise);
				break;
			case 2:
				gp.transform(rotateHalfTurn);
				break;
			case 3:
				gp.transform(rotateCounterClockwise);
				break;
		}
		return gp;
	}

	/**
	 * Plots a line from the current point to (x, y); when requested, long straight
	 * segments get a small direction arrow drawn half way along
	 */
	private void appendSegment(GeneralPath gp, double x, double y, boolean hopOverCrossingLines) {
		if (hopOverCrossingLines) {
			Point2D pt = gp.getCurrentPoint();
			double x0 = pt.getX();
			double y0 = pt.getY();
			// A run is treated as vertical when x matches within 0.1. Only runs longer than 20
			// units get a head, whose base sits 5 units before the midpoint and whose tip lies 10
			// units further in the direction of travel.
			if (isAligned(x, x0) && Math.abs(y - y0) > 20) {
				if (y > y0) {
					// vertical segment going down
					y0 = (y + y0) / 2 - 5.0;
					gp.lineTo((float) x, (float) y0);
					gp.lineTo((float) (x - 2.0), (float) y0);
					gp.lineTo((float) x, (float) (y0 + 10.0));
					gp.lineTo((float) (x + 2.0), (float) y0);
					gp.lineTo((float) x, (float) y0);
					gp.lineTo((float) x, (float) y);
				} else {
					// vertical segment going up
					y0 = (y + y0) / 2 + 5.0;
					gp.lineTo((float) x, (float) y0);
					gp.lineTo((float) (x - 2.0), (float) y0);
					gp.lineTo((float) x, (float) (y0 - 10.0));
					gp.lineTo((float) (x + 2.0), (float) y0);
					gp.lineTo((float) x, (float) y0);
					gp.lineTo((float) x, (float) y);
				}
			} else if ((y - y0 < 0.1) && Math.abs(x - x0) > 20) {
				if (x > x0) {
					// horiz segment going to right
					x0 = (x + x0) / 2 - 5.0;
					gp.lineTo((float) x0, (float) y);
					gp.lineTo((float) x0, (float) (y - 2.0));
					gp.lineTo((float) (x0 + 10.0), (float) y);
					gp.lineTo((float) x0, (float) (y + 2.0));
					gp.lineTo((float) x0, (float) y);
					gp.lineTo((float) x, (float) y);
				} else {
					// horiz segment going to left
					x0 = (x + x0) / 2 + 5.0;
					gp.lineTo((float) x0, (float) y);
					gp.lineTo((float) x0, (float) (y - 2.0));
					gp.lineTo((float) (x0 - 10.0), (float) y);
					gp.lineTo((float) x0, (float) (y + 2.0));
					gp.lineTo((float) x0, (float) y);
					gp.lineTo((float) x, (float) y);
				}
			} else {
				// Short or diagonal runs are drawn straight.
				gp.lineTo((float) x, (float) y);
			}
		} else {
			gp.lineTo((float) x, (float) y);
		}
	}

	private boolean isAligned(double x1, double x2) {
		// Tolerance of 0.1 absorbs rounding in the coordinates.
		return Math.abs(x1 - x2) < 0.1;
	}

	public Point2D getLabelPosition() {
		double labelX = 0.0;
		double labelY = 0.0;
		// Picks a point on an inner part of the route: the straight run's midpoint, the single
		// corner, the middle of the vertical jog, the second corner, or the middle of the crossing
		// run.
		switch (segmentCount) {
			case 1:
				labelX = (points[1] + startX) / 2;
				labelY = points[0];
				break;
			case 2:
				labelX = points[1];
				labelY = points[0];
				break;
			case 3:
				labelX = points[1];
				labelY = (points[0] + points[2]) / 2;
				break;
			case 4:
				labelX = points[1];
				labelY = points[2];
				break;
			case 5:
				labelX = (points[3] + points[1]) / 2;
				labelY = points[2];
				break;
			default:
				throw new RuntimeException("invalid type in GraphicRoute.getGeneralPath()");
		}

		// rotate back from canonical position
		switch (orientation) {
			// Inverse of the constructor's mapping for orientation 1, the same turn
			// rotateClockwise applies to the path.
			case 1: {
				final double tmp = labelX;
				labelX = -labelY;
				labelY = tmp;
				break;
			}
			case 2:
				labelX = -labelX;
				labelY = -labelY;
				break;
			case 3: {
				final double tmp = labelX;
				labelX = labelY;
				labelY = -tmp;
				break;
			}
		}
		// Offset 5 units up and left of the chosen point.
		return new Point2D.Double(labelX - 5.0, labelY - 5.0);
	}

}
