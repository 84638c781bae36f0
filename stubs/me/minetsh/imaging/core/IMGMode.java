// Stand-in for kareluo's Imaging library (me.minetsh:imaging), which no registry serves: the edit
// modes of IMGView that the app uses.
package me.minetsh.imaging.core;

/**
 * The library also has DOODLE and CLIP.
 */
public enum IMGMode {
    NONE,
    MOSAIC
}
