/*
 * Stand-in for the camera maker's video kit (outside code that no registry serves). The kit is not
 * rebuilt: the live view plays the camera's stream with the platform's VideoView instead.
 */
package x1.Studio.Core;

public class OnlineService {
}
