/*
 * Immutable setting descriptor. The constructor passes id and label to DriveModelBase and stores
 * group, index, the read-only and hidden flags and the minimum and maximum unchanged. The
 * isProtected argument is kept as persistent.
 */
package com.briririx.savvy.model;

/**
 * A device setting with its group, index, flags and value range.
 */
public class Setting extends DriveModelBase
{

  Setting(int id, String label, int group, int index, boolean isReadonly, boolean isHidden, int minimumValue, int maximumValue, boolean isProtected)
  {
    super(id, label);
    this.group = group;
    this.index = index;
    readOnly = isReadonly;
    hidden = isHidden;
    minValue = minimumValue;
    maxValue = maximumValue;
    persistent = isProtected;
  }

  final int group;

  private final int index;

  private final boolean readOnly;

  private final boolean hidden;

  final int minValue;

  final int maxValue;

  private final boolean persistent;

}
