package picker;

/**
 * Where a picked image came from.
 */
public enum PickerSource {
    DOCUMENTS, GALLERY, CAMERA
}
