package CalroVia;

/**
 * A PATH_RESPONSE frame (type 0x1b): the 8 bytes of the PATH_CHALLENGE it answers.
 */
class PathResponseFrame extends PathChallengeFrame {
	public PathResponseFrame() {
		type = 27;
	}
}
