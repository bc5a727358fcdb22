package com.briririx.savvy.model;

/**
 * All fields are final, so an instance cannot change once built.
 */
public class RouteEnd {
  // The endpoint of a route, from which the route is generated.
  public final UserGraphicPoint position;
  public final Orientation orientation;
  public final LabelKey attachment;

  public RouteEnd(UserGraphicPoint position, Orientation orientation, LabelKey attachment) {
    this.position = position;
    this.orientation = orientation;
    this.attachment = attachment;
  }
}
