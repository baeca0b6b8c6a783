// Stand-in for PhotoSelector's PhotoPreviewActivity (com.photoselector, a source module no
// registry serves): previews the pictures of the extra "photos" (ArrayList of PhotoModel), opening
// at the int extra "position".
package com.photoselector.ui;

import android.os.Bundle;

import com.photoselector.model.PhotoModel;

import java.util.List;

public class PhotoPreviewActivity extends BasePhotoPreviewActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        List<PhotoModel> photos = null;
        int position = 0;
        if (extras != null) {
            photos = (List<PhotoModel>) extras.getSerializable("photos");
            position = extras.getInt("position", 0);
        }
        bindPhotos(photos, position);
    }
}
