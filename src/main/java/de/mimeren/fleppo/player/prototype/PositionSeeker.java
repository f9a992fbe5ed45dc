/*
 * Declares one method that receives an int position to seek to.
 */
package de.mimeren.fleppo.player.prototype;

public interface PositionSeeker {

    void seekToPosition(int positon);
}
