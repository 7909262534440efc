package it.quamezo.util;

/**
 * Marks a bean that travels with a file transfer (UploadFileCallable.setObj) and comes back in the
 * transfer's result.
 */
public interface UploadFileBeanInterface {
}
