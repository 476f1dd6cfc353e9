/*
 * Callbacks that report playback position changes and the end of playback.
 */
package taldatra;

interface PlayNotifyInterface {
	public void PlayPositionUpdate(int newpos);
	public void PlayFinished();
}
