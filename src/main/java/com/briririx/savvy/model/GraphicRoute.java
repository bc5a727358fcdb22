/*
 * Lays out an orthogonal connector between two route ends and turns it into a Java2D path. The
 * constructor rotates both ends into a frame where the route leaves its start heading +x, picks a
 * chain of one to five alternating horizontal and vertical segments, and stores the corners in
 * points[]. buildPath draws those corners, with optional jump marks and end bars, and then rotates
 * the path back with the matching transform. hitSegment, coordinateFor and getLabelAnchor use the
 * same rotation to map points into or out of that frame. points[0], the y of the first segment, is
 * written only by buildPath, so hit tests and label anchors read the value from the last build.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

public class GraphicRoute {

/**
 * Each transform maps the rotated frame back to document coordinates: rotateCw for orientation 1,
 * rotate180 for 2 and rotateCcw for 3. For example, rotateCw sends (x, y) to (-y, x), which undoes
 * the (y, -x) mapping the constructor applies for DOWN.
 */
private static final AffineTransform rotateCw = new AffineTransform(0, 1, -1, 0, 0, 0);
private static final AffineTransform rotate180 = new AffineTransform(-1, 0, 0, -1, 0, 0);
private static final AffineTransform rotateCcw = new AffineTransform(0, -1, 1, 0, 0, 0);


// A route is a chain of alternating horizontal and vertical segments, computed in a
// frame rotated so that the route always leaves its start in the +x direction.
// The corners are kept in points[]: odd indices hold x values, even indices y values.

// How far a route extends from its start before it turns.
public static double stubLength = 40;

// Offset of the first segment when the start of the route is shifted.
private static double startShift = 10;

// Half the length of the bar drawn across an arrow end.
private static double arrowHalfSize = 5;

// Distance by which the start or the end of the path is pulled in.
private static double arrowInset = startShift;

private double[] points = new double[6];

/**
 * Holds 0 for a start facing RIGHT, 1 for DOWN, 2 for LEFT and 3 for UP, and selects the same
 * rotation in every method.
 */
private int orientation;

/**
 * Ranges from 1 to 5. Segments alternate starting horizontal, so the last one is horizontal when
 * the count is odd and vertical when it is even.
 */
private int segmentCount;

private boolean startArrow;
private boolean endArrow;
/**
 * True for any attachment other than DIRECT_ATTACHMENT, including arrows. The first segment then
 * runs startShift off the start in y and is reached by a diagonal step.
 */
private boolean startShifted;


// The start point of the route, in the rotated frame.
private double startX;
private double startY;

  /**
   * offset moves the first vertical leg along x. middleY and middleX move the later horizontal leg
   * and, for five segments, the second vertical leg. Only points[1] onward are filled here.
   */
  public GraphicRoute(RouteEnd start, RouteEnd end, double offset, double middleY, double middleX) {

    double endX, endY;
    Orientation finalOrientation = end.orientation;

    startShifted = (start.attachment != Parameter.DIRECT_ATTACHMENT);
    startArrow = (start.attachment == Parameter.ARROW_ATTACHMENT);
    endArrow = (end.attachment == Parameter.ARROW_ATTACHMENT);

// Rotate the endpoints so that the route always starts in the +x direction.
// The end orientation is rotated along with them.

    if (start.orientation == Parameter.RIGHT) {  // then there's no rotation
      orientation = 0;
      startX = start.position.x;
      startY = start.position.y;
      endX = end.position.x;
      endY = end.position.y;
    } else if (start.orientation == Parameter.UP) {
      orientation = 3;
      startX = -start.position.y;
      startY = start.position.x;
      endX = -end.position.y;
      endY = end.position.x;
      finalOrientation = finalOrientation.previous();
    } else if (start.orientation == Parameter.LEFT) {
      orientation = 2;
      startX = -start.position.x;
      startY = -start.position.y;
      endX = -end.position.x;
      endY = -end.position.y;
      finalOrientation = finalOrientation.rotate180();
    } else if (start.orientation == Parameter.DOWN) {
      orientation = 1;
      startX = start.position.y;
      startY = -start.position.x;
      endX = end.position.y;
      endY = -end.position.x;
      finalOrientation = finalOrientation.next();
    } else {
      throw new RuntimeException("unexpected orientation: " + start.orientation);
    }

    // For an end facing the same way as the start, the route goes past both ends by stubLength,
    // crosses to endY, and comes back. Example with start (0, 0), end (100, 50) and offset 0:
    // points 1 to 3 become 140, 50, 100.
    if (finalOrientation == Parameter.RIGHT) {
      segmentCount = 3;

      points[1] = Math.max(startX, endX) + stubLength + offset;
      points[2] = endY;
      points[3] = endX;
    } else if (finalOrientation == Parameter.LEFT) {
      // This branch handles an end facing back toward the start with more than stubLength of room
      // ahead. The alignment test adds startShift to startY to match the y that buildPath gives
      // the first segment when the start is shifted.
      if (endX > (startX + stubLength)) { // one case: lots of space
        if ((!startShifted && isAligned(endY, startY)) ||
            (startShifted && isAligned(endY, startY + startShift))) {
          segmentCount = 1;
          points[1] = endX;
        } else {
          segmentCount = 3;
          points[1] = (startX + endX) / 2 + offset;
          points[2] = endY;
          points[3] = endX;
        }
      } else {  // another way: less horizontal space
        // With too little room, the route goes out by stubLength, across to the middle y, back to
        // stubLength before the end, and then in. Example with start (0, 0), end (20, 100) and
        // zero offsets: points 40, 50, -20, 100, 20.
        segmentCount = 5;

        points[1] = startX + stubLength + offset;
        points[2] = (startY + endY) / 2 + middleY;
        points[3] = endX - stubLength + middleX;
        points[4] = endY;
        points[5] = endX;
      }
    } else if (finalOrientation == Parameter.UP) {
      // An L of two segments fits only when the end lies more than stubLength ahead in x and more
      // than stubLength past the start in y. Every other case uses four segments, with the
      // horizontal leg at the middle y or stubLength short of endY.
      if (endX > (startX + stubLength)) {
        if (endY > (startY + stubLength)) {
          segmentCount = 2;
          points[1] = endX;
          points[2] = endY;
        } else {
          segmentCount = 4;
          points[1] = (startX + endX) / 2 + offset;
          points[2] = endY - stubLength + middleY;
          points[3] = endX;
          points[4] = endY;
        }
      } else {   // no horizontal room
        if (endY > (startY + stubLength)) {
          segmentCount = 4;
          points[1] = startX + stubLength + offset;
          points[2] = (startY + endY) / 2 + middleY;
          points[3] = endX;
          points[4] = endY;
        } else {
          segmentCount = 4;
          points[1] = startX + stubLength + offset;
          points[2] = endY - stubLength + middleY;
          points[3] = endX;
          points[4] = endY;
        }
      }
    } else if (finalOrientation == Parameter.DOWN) {
      if (endX > (startX + stubLength)) {
        // This mirrors the UP case with y reversed: the L needs endY to be less than startY by
        // more than stubLength. Otherwise the horizontal leg sits at endY plus stubLength.
        if (endY < (startY - stubLength)) {
          segmentCount = 2;
          points[1] = endX;
          points[2] = endY;
        } else {
          segmentCount = 4;
          points[1] = (startX + endX) / 2 + offset;
          points[2] = endY + stubLength + middleY;
          points[3] = endX;
          points[4] = endY;
        }
      } else { // no horizontal room
        if (endY < (startY - stubLength)) {
          segmentCount = 4;
          points[1] = startX + stubLength + offset;
          points[2] = (startY + endY) / 2 + middleY;
          points[3] = endX;
          points[4] = endY;
        } else {
          segmentCount = 4;
          points[1] = startX + stubLength + offset;
          points[2] = endY + stubLength + middleY;
          points[3] = endX;
          points[4] = endY;
        }
      }
    } else {
      throw new RuntimeException("unexpected orientation: " + finalOrientation);
    }
  }

  // Given a document coordinate, determine which segment of the route, if any, it lies on.
  public int hitSegment(double fx, double fy) {

    // Applies the same rotation the constructor applies to the ends, so the test runs in the frame
    // of points[].
    double tx = fx;
    double ty = fy;

    switch (orientation) {
      case 0:
        break;
      case 1:
        tx = fy;
        ty = -fx;
        break;
      case 2:
        tx = -fx;
        ty = -fy;
        break;
      case 3:
        tx = -fy;
        ty = fx;
        break;
    }

    // Within startShift of the start in x, the hit area is the box spanned by the diagonal step;
    // beyond that, it is the first segment proper.
    if (startShifted) {   // then the route starts with a diagonal step of startShift.
      if ((tx - startX) < startShift) {
        if (isBetween(ty, startY, startY + startShift) && isBetween(tx, startX, startX + startShift)) {
          return 0;
        }
      } else {
        if (isNear(ty, points[0]) && isBetween(tx, startX + startShift, points[1])) {
          return 0;
        }
      }
    } else {
      if (isNear(ty, startY) && isBetween(tx, startX, points[1])) {
        return 0;
      }
    }

    // Odd i is a vertical segment at x = points[i] and even i a horizontal one at y = points[i],
    // each spanning points[i-1] to points[i+1]. A point must lie within 5 of the line and strictly
    // inside the span, so a corner itself never hits; the first match wins.
    for (int i = 1; i < segmentCount; i++) {
      if (isNear(i % 2 == 0 ? ty : tx, points[i]) && isBetween(i % 2 == 0 ? tx : ty, points[i - 1], points[i + 1])) {
        return i;
      }
    }

    return -1;
  }


  // Whether the segment is neither the first nor the last one of the route.
  public boolean isInnerSegment(int segment) {
    return segment > 0 && segment < (segmentCount - 1);
  }


  // Return the stored coordinate of a point, in the rotated frame.
  public double getPoint(int index) {
    return points[index];
  }


  // Rotate a document coordinate into the route's frame and return the axis
  // that the point with the given index lies on.
  public double coordinateFor(int index, double fx, double fy) {

    double tx = fx;
    double ty = fy;

    switch (orientation) {
      case 0:
        break;
      case 1:
        tx = fy;
        ty = -fx;
        break;
      case 2:
        tx = -fx;
        ty = -fy;
        break;
      case 3:
        tx = -fy;
        ty = fx;
        break;
    }

    // Even indices hold y values and odd ones x values, so the returned coordinate is directly
    // comparable with getPoint(index).
    return (index % 2 == 0 ? ty : tx);
  }


  // Is p within 5 pixels of q?
  private boolean isNear(double p, double q) {
    return (Math.abs(p - q) < 5);
  }


  // Is p strictly between q and r?
  private boolean isBetween(double p, double q, double r) {
    return ((p > q && p < r) || (p > r && p < q));
  }


  public GeneralPath toPath() {
    return buildPath(false, false, false);
  }


  public GeneralPath toArrowPath() {
    // Jump marks follow the sfd-conn-arrows preference, which is on when unset. Start and end bars
    // depend only on the attachments.
    return buildPath(Toolbox.prefs.getBoolean("sfd-conn-arrows", true), false, false);
  }

  /**
   * includeArrowsAndJumps only switches the jump marks in drawSegment. forControllerConnection
   * drops the start bar and the diagonal, starting arrowInset in from the start and, when shifted,
   * directly at the shifted y. outputPath pulls the end in by arrowInset and drops the end bar.
   */
  public GeneralPath buildPath(boolean includeArrowsAndJumps, boolean forControllerConnection, boolean outputPath) {

    GeneralPath path = new GeneralPath();

    double fromX, fromY, toX = 0, toY = 0;

    fromX = startX;
    fromY = startY;


    if ((startArrow) && (!forControllerConnection)) {        // Draw a start arrow.

      // The bar is its own subpath, so the following moveTo starts the route without joining it.
      path.moveTo((float) (fromX), (float) (fromY - arrowHalfSize));
      path.lineTo((float) (fromX), (float) (fromY + arrowHalfSize));
    }

    if (forControllerConnection) {
      fromX += arrowInset;
      if (startShifted) {
        fromY += startShift;
      }
      path.moveTo((float) (fromX), (float) (fromY));
    } else {
      if (startShifted) {
        path.moveTo((float) (fromX), (float) (fromY));

        fromX += startShift;
        fromY += startShift;
        path.lineTo((float) fromX, (float) fromY);
      } else {
        path.moveTo((float) (fromX), (float) (fromY));
      }
    }

    // This must be set before the loop, which reads it as the y of the first corner.
    points[0] = fromY;   // the first segment runs at the (possibly shifted) start y

    // Visits every corner but the last. i = 0 gives (points[1], points[0]), i = 1 gives
    // (points[1], points[2]), i = 2 gives (points[3], points[2]), and i = 3 gives (points[3],
    // points[4]).
    for (int i = 0; i < segmentCount - 1; i++) {
      fromX = points[1 + (2 * (i / 2))];
      fromY = points[2 * ((i + 1) / 2)];

      drawSegment(path, fromX, fromY, includeArrowsAndJumps);
    }

    // The final corner is handled separately so that outputPath can shorten it. fromX or fromY
    // still holds the previous corner, which decides the direction of the inset.
    switch (segmentCount) {
      case 1:
        toX = (outputPath ? (points[1] < fromX ? points[1] + arrowInset : points[1] - arrowInset) : points[1]);
        toY = points[0];
        break;
      case 2:
        toX = points[1];
        toY = (outputPath ? (points[2] < fromY ? points[2] + arrowInset : points[2] - arrowInset) : points[2]);
        break;
      case 3:
        // Example: points[3] = 100 reached from fromX = 140 gives toX = 110 under outputPath.
        toX = (outputPath ? (points[3] < fromX ? points[3] + arrowInset : points[3] - arrowInset) : points[3]);
        toY = points[2];
        break;
      case 4:
        toX = points[3];
        toY = (outputPath ? (points[4] < fromY ? points[4] + arrowInset : points[4] - arrowInset) : points[4]);
        break;
      case 5:
        toX = (outputPath ? (points[5] < fromX ? points[5] + arrowInset : points[5] - arrowInset) : points[5]);
        toY = points[4];
        break;
      default:
        throw new RuntimeException("invalid type in GraphicRoute.getGeneralPath()");
    }
    drawSegment(path, toX, toY, includeArrowsAndJumps);


    if ((endArrow) && (!outputPath)) {        // Draw an end arrow.
      // The bar is drawn across the last segment, so its axis depends on whether that segment is
      // vertical or horizontal.
      if ((segmentCount % 2) == 0) {  // Last segment is vertical
        path.moveTo((float) (toX - arrowHalfSize), (float) (toY));
        path.lineTo((float) (toX + arrowHalfSize), (float) (toY));
      } else {
        path.moveTo((float) (toX), (float) (toY - arrowHalfSize));
        path.lineTo((float) (toX), (float) (toY + arrowHalfSize));
      }
    }

    // Everything above was drawn in the rotated frame, and this transform returns the finished
    // path to document coordinates.
    switch (orientation) {
      case 0:
        break;
      case 1:
        path.transform(rotateCw);
        break;
      case 2:
        path.transform(rotate180);
        break;
      case 3:
        path.transform(rotateCcw);
        break;
    }
    return path;
  }

  private void drawSegment(GeneralPath path, double targetX, double targetY, boolean includeArrowsAndJumps) {

    final double jumpHeight = 5;
    final double jumpDepth = 2;
    final double jumpHorizontal = 20;

    if (includeArrowsAndJumps) {

      Point2D point = path.getCurrentPoint();
      double fromX = point.getX();
      double fromY = point.getY();

      // A vertical segment longer than jumpHorizontal gets a thin triangle at its middle, 2 to
      // each side and 10 long, with its tip in the direction of travel. For example, going from y
      // 0 to y 100 puts the base at 45 and the tip at 55.
      if (isAligned(targetX, fromX) && (Math.abs(targetY - fromY) > jumpHorizontal)) {      // jump?
        if (targetY > fromY) {
          double midY = ((targetY + fromY) / 2) - jumpHeight;
          path.lineTo((float) (targetX), (float) (midY));
          path.lineTo((float) (targetX - jumpDepth), (float) (midY));
          path.lineTo((float) (targetX), (float) (midY + jumpHeight * 2));
          path.lineTo((float) (targetX + jumpDepth), (float) (midY));
          path.lineTo((float) (targetX), (float) (midY));
          path.lineTo((float) (targetX), (float) (targetY));
        } else {
          double midY = ((targetY + fromY) / 2) + jumpHeight;
          path.lineTo((float) (targetX), (float) (midY));
          path.lineTo((float) (targetX - jumpDepth), (float) (midY));
          path.lineTo((float) (targetX), (float) (midY - jumpHeight * 2));
          path.lineTo((float) (targetX + jumpDepth), (float) (midY));
          path.lineTo((float) (targetX), (float) (midY));
          path.lineTo((float) (targetX), (float) (targetY));
        }
      } else if (((targetY - fromY) < 0.1d) && (Math.abs(targetX - fromX) > jumpHorizontal)) {
        if (targetX > fromX) {
          double midX = ((targetX + fromX) / 2) - jumpHeight;
          path.lineTo((float) (midX), (float) (targetY));
          path.lineTo((float) (midX), (float) (targetY - jumpDepth));
          path.lineTo((float) (midX + jumpHeight * 2), (float) (targetY));
          path.lineTo((float) (midX), (float) (targetY + jumpDepth));
          path.lineTo((float) (midX), (float) (targetY));
          path.lineTo((float) (targetX), (float) (targetY));
        } else {
          double midX = ((targetX + fromX) / 2) + jumpHeight;
          path.lineTo((float) (midX), (float) (targetY));
          path.lineTo((float) (midX), (float) (targetY - jumpDepth));
          path.lineTo((float) (midX - jumpHeight * 2), (float) (targetY));
          path.lineTo((float) (midX), (float) (targetY + jumpDepth));
          path.lineTo((float) (midX), (float) (targetY));
          path.lineTo((float) (targetX), (float) (targetY));
        }
      } else {
        path.lineTo((float) (targetX), (float) (targetY));
      }
    } else {
      path.lineTo((float) (targetX), (float) (targetY));
    }
  }

  private boolean isAligned(double p, double q) {
    return (Math.abs(p - q) < 0.1d);
  }

  // The position at which to draw a label for this route.
  public Point2D getLabelAnchor() {

    double px = 0, py = 0;

    // Picks a point on the middle of the route: the midpoint of a straight route, the corner of an
    // L, the middle of the vertical leg for three segments, the second corner for four, or the
    // middle of the inner horizontal leg for five.
    switch (segmentCount) {
      case 1:
        px = (points[1] + startX) / 2;
        py = points[0];
        break;
      case 2:
        px = points[1];
        py = points[0];
        break;
      case 3:
        px = points[1];
        py = (points[0] + points[2]) / 2;
        break;
      case 4:
        px = points[1];
        py = points[2];
        break;
      case 5:
        px = (points[3] + points[1]) / 2;
        py = points[2];
        break;
      default:
        throw new RuntimeException("invalid type in GraphicRoute.getGeneralPath()");
    }

    // Uses the same mapping as the path transforms; for example, orientation 1 sends (x, y) to
    // (-y, x).
    switch (orientation) {
      case 0:
        break;
      case 1:
        double tmp = px;
        px = -py;
        py = tmp;
        break;
      case 2:
        px = -px;
        py = -py;
        break;
      case 3:
        tmp = px;
        px = py;
        py = -tmp;
        break;
    }
    // The anchor is moved 5 up and 5 left of that point in document coordinates.
    return new Point2D.Double(px - 5, py - 5);
  }
}
