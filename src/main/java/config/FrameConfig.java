package config;

/**
 * The size and count of the slideshow frames that ImageCreatorService renders for each photo.
 */
public class FrameConfig {
    /** Frames of one photo's own motion, after its transitionFrames blend in from the previous one. */
    public static float framesPerImage = 25f;
    /** Frames of the blend from the previous photo (from black for the first). */
    public static int transitionFrames = 5;
    /** Frame size in px; the preview snapshot laid over the video is this size too. */
    public static int width = 400;
    public static int height = 400;
    public static int jpegQuality = 90;

    /** All frames made for one photo. */
    public static int framesOfImage() {
        return (int) framesPerImage + transitionFrames;
    }
}
