/*
 * Enumerates two apply modes, SAVE and SET, with no fields or behavior.
 */
package com.ralmeren.fondo;

public enum ApplyMode {
   SAVE,
   SET;
}
