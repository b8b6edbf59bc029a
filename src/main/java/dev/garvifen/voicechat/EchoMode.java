/*
 * Selects echo ducking behavior; AGGRESSIVE allows deeper gain reduction, and OFF holds the gain
 * at unity.
 */
package dev.garvifen.voicechat;

public enum EchoMode {
    AUTOMATIC,
    AGGRESSIVE,
    OFF
}
