package com.dorromex.rumu.util

import android.app.Activity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia

object SelectPicture {
    /**
     * Opens the image picker with selectList pre-selected and at most max images; the choice comes
     * back to the activity's onActivityResult under requestCode. On Android Q and above each
     * LocalMedia also carries androidQToPath, a readable copy of the file.
     */
    fun uploadMorePhoto(activity: Activity, selectList: ArrayList<LocalMedia>, max: Int, requestCode: Int) {
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine)
            .maxSelectNum(max)
            .selectionData(selectList)
            .isAndroidQTransform(true)
            .forResult(requestCode)
    }
}
