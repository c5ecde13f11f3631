/*
 * Shapes of CloseButton; the one-argument constructor picks Rect.
 */
package com.lorriria.tools.ad;

public enum CloseButton$ButtonType {
    Rect,
    Round
}
