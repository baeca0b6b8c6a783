// Stand-in for PhotoSelector's PhotoModel (com.photoselector, a source module no registry serves):
// one picture handed to the preview screen, by file path or http(s) URL.
package com.photoselector.model;

import java.io.Serializable;

public class PhotoModel implements Serializable {

    private String imagePath;

    public PhotoModel() {
    }

    public PhotoModel(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
