package com.taltator.addapptr;

/**
 * Stand-in for the ad mediation SDK: placement sizes, with banner sizes in dp. The ordinals are the
 * bridge's size codes 0 to 6.
 */
public enum PlacementSize {
    Banner320x53(320, 53),
    Banner768x90(768, 90),
    Banner300x250(300, 250),
    Fullscreen(0, 0),
    Banner468x60(468, 60),
    Native(0, 0),
    MultiSizeBanner(320, 53);

    final int width;
    final int height;

    PlacementSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
