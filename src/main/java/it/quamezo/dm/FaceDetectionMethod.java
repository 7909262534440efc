package it.quamezo.dm;

/**
 * A face-detection method of a photo; the site uses no face detection, so a photo has none.
 */
public class FaceDetectionMethod {
}
