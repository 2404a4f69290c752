/** Stand-in for the Egret native runtime's INativePlayer (not the real library): only the script interface type. */
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    /** A native function the game script can call by name. */
    interface INativeInterface {
        void callback(String message);
    }
}
