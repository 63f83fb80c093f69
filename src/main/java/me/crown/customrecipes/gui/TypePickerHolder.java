/*
 * Stateless inventory holder whose type alone identifies its screen.
 */
package me.crown.customrecipes.gui;

public final class TypePickerHolder extends StudioHolder {
}
