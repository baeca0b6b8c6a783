/*
 * Parcelable record of a downloadable file (its URL, name, extension, size and button label) so it
 * can be passed between Android components.
 */
package com.zalrevio.mobileplatform.file.entity

import android.os.Parcel
import android.os.Parcelable

class FileInfo(
    var fileUrl: String,
    var fileName: String,
    var fileExtension: String,
    var fileSize: Long,
    var downloadBtnName: String
) :
    Parcelable {

    override fun toString(): String {
        return "FileInfo(fileUrl='$fileUrl', fileName='$fileName', fileExtension='$fileExtension', fileSize=$fileSize, downloadBtnName='$downloadBtnName')"
    }


    /**
     * Field order here must match the read order in createFromParcel; swapping two writes would
     * mix up the values on the other side.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fileUrl)
        parcel.writeString(fileName)
        parcel.writeString(fileExtension)
        parcel.writeLong(fileSize)
        parcel.writeString(downloadBtnName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FileInfo> = object : Parcelable.Creator<FileInfo> {
            override fun createFromParcel(parcel: Parcel): FileInfo {
                // Reads in the same order as writeToParcel; the !! asserts each string is present,
                // which holds because every field is a non-null String.
                return FileInfo(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readLong(),
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<FileInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

}
