package android.hardware.scontext;

/**
 * Stand-in for the Samsung framework class that the Samsung Motion SDK needs on the device (not
 * served): its presence is all that is probed for.
 */
public class SContextManager {
}
