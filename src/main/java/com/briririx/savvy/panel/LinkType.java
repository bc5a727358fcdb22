package com.briririx.savvy.panel;

/**
 * What a link renderer dialog offers: its title and device label keys, whether it asks for a
 * destination page, and whether the dev/ops and special (clock) renderers are listed (flags in the
 * order PanelLinkTile passes them: special, dev/ops, destination).
 */
public class LinkType {

    public final String titleKey;
    public final String deviceLabelKey;
    public final boolean hasDestination;
    public final boolean allowDevOps;
    public final boolean allowSpecial;

    LinkType(String titleKey, String deviceLabelKey, boolean allowSpecial, boolean allowDevOps, boolean hasDestination) {
        this.titleKey = titleKey;
        this.deviceLabelKey = deviceLabelKey;
        this.hasDestination = hasDestination;
        this.allowDevOps = allowDevOps;
        this.allowSpecial = allowSpecial;
    }
}
