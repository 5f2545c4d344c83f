package com.edmodo.cropper.cropwindow.edge;

/**
 * Stand-in for the cropper's crop-window edge (com.edmodo.cropper, a modified fork whose members
 * the served artifact lacks), under the shrunk name the app calls: the four sides of the window.
 */
public enum a {
    LEFT, TOP, RIGHT, BOTTOM
}
