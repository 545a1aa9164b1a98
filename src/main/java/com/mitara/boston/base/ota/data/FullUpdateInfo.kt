/*
 * Turns an update-server JSON reply into one object holding a Meta and a list of UpdateInfo, and
 * carries it between processes as a Parcelable. parseJson accepts a reply only when its "code" is
 * 0 and its "data" is an object. It reads "meta", "package" and "extra" from data, then copies the
 * values from extra onto meta. writeToParcel and the CREATOR must keep the same order: meta, then
 * the rom count, then each rom. Meta's Parcel constructor likewise reads its fields in the order
 * its writeToParcel writes them.
 */
package com.mitara.boston.base.ota.data

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import java.io.Serializable
import java.util.ArrayList
import java.util.LinkedList
import timber.log.Timber

data class FullUpdateInfo(var meta: Meta? = null, var roms : List<UpdateInfo> = LinkedList()) : Parcelable, Serializable {
    companion object {
        private const val serialVersionUID = 6666892537432806249L
        private const val jsonCode = "code"
        private const val jsonData = "data"
        private const val jsonFieldMeta = "meta"
        private const val jsonFieldRoms = "package"
        private const val jsonFieldExtra = "extra"

        fun parseJson(json: String): FullUpdateInfo? {
            val fullUpdateInfo = FullUpdateInfo()
            // Stays -1 when "code" is absent or reading it throws one of the two caught
            // exceptions, so the method then returns null.
            var parseCode = -1
            // Malformed JSON, or a top level that is not an object, throws from these two lines
            // instead of returning null.
            val je: JsonElement = JsonParser.parseString(json)
            val jo: JsonObject = je.asJsonObject
            if (jo.has(jsonCode)) {
                try {
                    parseCode = jo[jsonCode].asInt
                } catch (e : ClassCastException) {
                    Timber.e(e, "parse code error")
                } catch (e: IllegalStateException) {
                    Timber.e(e, "parse code error")
                }
            }
            // For example {"code":0,"data":{}} yields an object with null meta and no roms, while
            // {"code":1,...} or "data":[] returns null.
            if (parseCode == 0 && jo.has(jsonData) && jo[jsonData].isJsonObject) {
                val data: JsonObject = jo[jsonData].asJsonObject
                // Extra is held here and applied only after the loop, so the result is the same
                // whether "extra" comes before or after "meta" in the JSON.
                var extra: Extra? = null
                var list : List<UpdateInfo> = emptyList()
                // Keys other than the three handled below are ignored.
                for (key in data.keySet()) {
                    if (key == null) {
                        continue
                    }
                    when (key) {
                        jsonFieldExtra -> {
                            extra = Gson().fromJson(data[key], Extra::class.java)
                        }
                        jsonFieldMeta -> {
                            // A JSON null here leaves meta null, though the extra step below may
                            // still create it.
                            fullUpdateInfo.meta = Gson().fromJson(data[key], Meta::class.java)
                        }
                        jsonFieldRoms -> {
                            // The anonymous TypeToken subclass keeps the generic element type,
                            // which a plain class literal would lose to erasure.
                            val type = object : TypeToken<ArrayList<UpdateInfo>>() {}.type
                            // A null "package" value leaves Gson returning null: no roms then.
                            list = Gson().fromJson(data[key], type) ?: emptyList()
                        }
                    }
                }

                // copy the extra fields onto meta, creating meta if it is missing
                extra?.let { e->
                    if (fullUpdateInfo.meta == null) {
                        fullUpdateInfo.meta = Meta()
                    }
                    fullUpdateInfo.meta?.run {
                        // All three are overwritten even when extra omits one, so a missing
                        // download_time sets downloadTime to 0.
                        this.model = e.model
                        this.downloadTime = e.downloadTime
                        this.installTime = e.installTime
                    }
                }

                // Without a "package" key, or with a null one, roms becomes an empty list, not null.
                fullUpdateInfo.roms = list


                return fullUpdateInfo
            }
            return null
        }

        @JvmField
        val CREATOR: Parcelable.Creator<FullUpdateInfo> =
            object : Parcelable.Creator<FullUpdateInfo> {
                override fun createFromParcel(source: Parcel): FullUpdateInfo {
                    // The FullUpdateInfo class loader is used to load both the Meta and the
                    // UpdateInfo classes.
                    return FullUpdateInfo(
                        source.readParcelable(FullUpdateInfo::class.java.classLoader),
                        source.readInt().let { count ->
                            ArrayList<UpdateInfo>(count).apply {
                                repeat(count) {
                                    this.add(source.readParcelable(FullUpdateInfo::class.java.classLoader))
                                }
                            }
                        }
                    )
                }

                override fun newArray(size: Int): Array<FullUpdateInfo?> {
                    return arrayOfNulls(size)
                }
            }
    }

    class Meta() : Parcelable, Serializable {

        companion object {
            const val serialVersionUID = -1L

            @JvmField
            var CREATOR: Parcelable.Creator<Meta> =
                object : Parcelable.Creator<Meta> {
                    override fun createFromParcel(source: Parcel): Meta {
                        return Meta(source)
                    }

                    override fun newArray(size: Int): Array<Meta?> {
                        return arrayOfNulls(size)
                    }
                }
        }

        @SerializedName("version")
        var version : String? = null

        @SerializedName("version_type")
        var versionType : String? = null

        @SerializedName("install_type")
        var installType = 0

        @SerializedName("deadline")
        var deadline : Long = 0

        @SerializedName("retry_count")
        var retryCount : Int = 0

        @SerializedName("retry_interval")
        var retryInterval : Int = 0

        @SerializedName("desc_text")
        var descText: String? = null

        @SerializedName("desc_detail")
        var descDetail: String? = null

        @SerializedName("desc_url")
        var descUrl: String? = null
        set(value) {
            // Trims characters up to and including space from both ends, and stores null as "".
            // Gson writes fields by reflection, so values parsed from JSON skip this setter and
            // are not trimmed.
            field = value?.trim { it <= ' ' } ?: ""
        }
        // a non-blank link outside the known hosts is hidden
        get() {
            // Null, empty and blank values pass through unchanged; only a non-blank value whose
            // host is neither known host nor one under them reads as "".
            val d = field
            val host = Uri.parse(d ?: "").host ?: ""
            if (!d.isNullOrBlank()
                && !(host == "vendor.example" || host.endsWith(".vendor.example")
                        || host == "vendor-global.example" || host.endsWith(".vendor-global.example"))) {
                return ""
            }
            return field
        }

        var model: String? = null

        var downloadTime: Long = 0

        var installTime: Long = 0

        /**
         * Must read in exactly the order writeToParcel writes, or every later field is misread.
         */
        constructor(source: Parcel) : this() {
            version = source.readString()
            versionType = source.readString()
            installType = source.readInt()
            deadline = source.readLong()
            retryCount = source.readInt()
            retryInterval = source.readInt()
            descText = source.readString()
            descDetail = source.readString()
            model = source.readString()
            downloadTime = source.readLong()
            installTime = source.readLong()
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(version)
            dest.writeString(versionType)
            dest.writeInt(installType)
            dest.writeLong(deadline)
            dest.writeInt(retryCount)
            dest.writeInt(retryInterval)
            dest.writeString(descText)
            dest.writeString(descDetail)
            dest.writeString(model)
            dest.writeLong(downloadTime)
            dest.writeLong(installTime)
        }
    }

    val romCount get() = roms.size

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A null meta is written as a null marker, which readParcelable gives back as null.
        dest.writeParcelable(meta, flags)
        dest.writeInt(this.roms.size)
        this.roms.forEach {
            dest.writeParcelable(it, flags)
        }
    }

    /**
     * Prints only the class name, so logging this object never shows its contents.
     */
    override fun toString(): String {
        return FullUpdateInfo::class.java.simpleName
    }

    /**
     * Gson target for the "extra" object; its values are used only inside parseJson.
     */
    class Extra {
        @SerializedName("model")
        var model: String? = null

        @SerializedName("download_time")
        var downloadTime: Long = 0

        @SerializedName("install_time")
        var installTime: Long = 0
    }
}
