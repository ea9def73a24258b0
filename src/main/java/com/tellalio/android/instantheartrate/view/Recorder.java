package com.tellalio.android.instantheartrate.view;

/**
 * Recording of the raw camera signal, a research build's feature: off unless AppParams turns it on.
 */
public class Recorder {
    public static boolean disabled = true;
}
