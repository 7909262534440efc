package it.quamezo.face;

/**
 * Marks a photo bean of the face-recognition module.
 */
public interface FotoI {
}
