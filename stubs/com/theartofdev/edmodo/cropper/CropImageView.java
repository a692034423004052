// Stand-in for com.theartofdev.edmodo.cropper.CropImageView (image cropper library): only its Guidelines option.
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines {
        ON
    }
}
