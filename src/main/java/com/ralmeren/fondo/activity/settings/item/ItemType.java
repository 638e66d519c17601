/*
 * Names the three kinds of row a settings list can show.
 */
package com.ralmeren.fondo.activity.settings.item;

public enum ItemType {
    CHECKBOX, HEADER, SIMPLE
}
