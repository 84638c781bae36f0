/*
 * Declares the contract for an object that keeps a list of UploadImage entries: add, look up by
 * position, replace, remove by value or index, and read or set the whole list.
 */
package app.photo

import app.common2.UploadImage

interface PhotoPicker  {
    companion object {
        const val MODE_NORMAL = 1

        const val MODE_MULTI = 2

        const val MODE_CAMERA = 3

        const val MODE_PREVIEW = 4

        const val FLAG_ALL = 0x1010
    }

    abstract fun addPhoto(updatePic: UploadImage)

    abstract fun getPhoto(position: Int): UploadImage?

    abstract fun replacePhotos(data: List<UploadImage>?)

    abstract fun removePhoto(updatePic: UploadImage?)

    abstract fun deletePhoto(index: Int)

    abstract fun getPhotoList(): MutableList<UploadImage>?

    abstract fun setPhotoData(data: MutableList<UploadImage>?)

    abstract fun getMapName(): String
}
